/*
 * Runs a runtime-permission flow for a set of permissions, calling success when all are granted
 * and failure otherwise. The host forwards its onRequestPermissionsResult and onActivityResult
 * here. Each returns true when the request code is one of this helper's and then re-checks the
 * permissions. checkAndAskPermission either succeeds at once, asks the system, or, when forced,
 * opens the app's settings page.
 */
package br.com.mibevel.utils.ui.helper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.core.content.PermissionChecker.PERMISSION_GRANTED
import kotlin.jvm.JvmOverloads

class PermissionHelper @JvmOverloads constructor(
        private val activity: Activity,
        private val permissions: Array<String>,
        private val success:()-> Unit,
        private val failure:(()-> Unit)? = null) {
    /**
     * Request codes used to recognise the results that belong to this helper.
     */
    var REQUEST_PERMISSION_CODE = 786
    var REQUEST_CHANGE_PERMISSION = 675

    /**
     * Convenience constructor that wraps a single permission in an array.
     */
    @JvmOverloads constructor(activity: Activity, permission: String, success: () -> Unit, failure: (() -> Unit)? = null): this(activity, arrayOf(permission), success, failure)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return if(requestCode == REQUEST_CHANGE_PERMISSION){
            checkOnlyAndExecute()
            true
        }else
            false
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean{
        return if(requestCode == REQUEST_PERMISSION_CODE){
            checkOnlyAndExecute()
            true
        }else
            false
    }

    fun checkOnlyAndExecute(){
        var hasPermission = true
        // All-or-nothing: one denied permission sends the flow to failure, which may be null.
        permissions.forEach { hasPermission = hasPermission && PermissionChecker.checkSelfPermission(activity, it) == PERMISSION_GRANTED }
        if(hasPermission)
            success()
        else
            failure?.invoke()
    }

    fun checkAndAskPermission(forced: Boolean = false) {
        val neededPermission = mutableListOf<String>()
        var canAsk = true
        var hasPermission = true
        permissions.forEach {
            val permission = PermissionChecker.checkSelfPermission(activity, it) == PERMISSION_GRANTED
            if(!permission)
                neededPermission += it
            // canAsk stays true only if the device is below Android M or a rationale is reported
            // for every permission, including permissions already granted.
            canAsk = canAsk && ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.shouldShowRequestPermissionRationale(it) )
            hasPermission = hasPermission && permission
        }

        // An empty permission array counts as granted, so success runs at once.
        if(hasPermission)
            success()
        else if(!canAsk)
            // The request covers the whole permission array, not only the permissions still
            // missing.
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION_CODE)
        else if(forced) {
            // The app-details settings screen for this package; its result returns through
            // onActivityResult with REQUEST_CHANGE_PERMISSION, which re-checks the permissions.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.parse("package:" + activity.packageName)
            intent.data = uri
            activity.startActivityForResult(intent, REQUEST_CHANGE_PERMISSION)
        }
    }
}
