package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelperOld {

    @JvmStatic
    fun checkPermission(activity: Activity, permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Asks only for those not yet granted; the answer comes to the activity's
     * onRequestPermissionsResult with the request code.
     */
    @JvmStatic
    fun checkAndRequestMultiplePermission(activity: Activity, requestCode: Int, permissions: List<String>) {
        val missing = permissions.filterNot { checkPermission(activity, it) }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }
}
