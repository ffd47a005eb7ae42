/*
 * Downloads a file into the app cache once storage permissions are granted and offers it to other
 * apps through a share chooser. A loading dialog is kept up around the download and again until
 * the chooser returns. The host activity must forward onActivityResult and
 * onRequestPermissionsResult here, because the permission flow and the dialog's final dismissal
 * both depend on them.
 */
package br.com.mibevel.utils.ui.helper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.Log
import androidx.core.content.FileProvider
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.ServiceFile
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import java.io.File

class FileShareHelper(
        private val activity: Activity,
        private val loading: LoadingDialogInterface,
        private val errorHandler: ErrorHandlerInterface
) {

    constructor(activity: MibevelBaseActivity) : this(activity, activity, activity)

    private var permission: PermissionHelper? = null
    /**
     * Request code for the chooser; onActivityResult matches results against it.
     */
    var REQUEST_SHARE = 77
    var shareText = ""
    var shareTitle = activity.getString(R.string.label_share_with)
    /**
     * Computed once per helper, so every download through the same instance writes to the same
     * cache file name.
     */
    var filename = "file_${System.currentTimeMillis()}"

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (permission?.onActivityResult(requestCode, resultCode, data) == true) {
            return true
        }

        if (requestCode == REQUEST_SHARE) {
            loading.dismissLoadingDialog()
            return true
        }

        return false
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        return permission?.onRequestPermissionsResult(requestCode, permissions, grantResults) == true
    }

    fun download(url: String) {
        // Each call replaces the previous PermissionHelper, so permission results reach only the
        // latest one.
        permission = PermissionHelper(activity,
                listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).toTypedArray(),
                {
                    loading.showLoadingDialog()

                    ServiceFile.get(
                            url,
                            File(activity.cacheDir, filename),
                            object : ServiceFile.Callback {
                                override fun onSuccess(file: File) {
                                    loading.dismissLoadingDialog()
                                    share(file)
                                }

                                override fun onError(error: MibevelError) {
                                    loading.dismissLoadingDialog()
                                    errorHandler.showError(error)
                                }
                            })
                },
                {
                    // This callback reports the permission_check_error text and starts no
                    // download.
                    errorHandler.showError(MibevelError(activity.getString(R.string.permission_check_error)))
                })
        permission?.checkAndAskPermission(true)
    }

    fun share(file: File) {
        share(
                FileProvider.getUriForFile(activity, "${activity.packageName}", file)
        )
    }

    fun share(uri: Uri) {
        loading.showLoadingDialog()
        // The chooser starts after a 10 ms post to the current thread's Looper. The loading dialog
        // stays up until REQUEST_SHARE comes back in onActivityResult.
        Handler().postDelayed({
            Intent(Intent.ACTION_SEND)
                    .apply {
                        putExtra(Intent.EXTRA_TEXT, shareText)
                        putExtra(Intent.EXTRA_STREAM, uri)
                        type = getMime(uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    .let {
                        activity.startActivityForResult(Intent.createChooser(it, shareTitle), REQUEST_SHARE)
                    }
        }, 10)
    }

    /**
     * Falls back to application/octet-stream when the resolver throws or reports no type.
     */
    private fun getMime(uri : Uri) = try {
            activity.contentResolver.getType(uri)
        } catch (e : Exception) {
            Log.e(javaClass.simpleName, "Failed to detect file mime type");null
        } ?: "application/octet-stream"
}
