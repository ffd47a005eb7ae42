/*
 * Turns activity results under its request codes into cached File copies passed to one callback.
 * The activity forwards onActivityResult to handleActivityResult and permission results to
 * handlePermissionResult. Each returns true when the code is the picker's, so the caller can stop
 * there. The flags and the callback are read when a result arrives, so they can change between
 * requests.
 */
package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * Takes the images the gallery or the camera hands back to the activity (under this picker's
 * request codes) and gives them as files in the cache. A disabled source is ignored.
 */
class ImagePicker(private val activity: Activity) {

    private var cameraEnabled = true
    private var galleryEnabled = true
    private var multipleFile = false
    private var onResult: ((List<File>?) -> Unit)? = null

    fun setCameraEnabled(enabled: Boolean) {
        cameraEnabled = enabled
    }

    fun setGalleryEnabled(enabled: Boolean) {
        galleryEnabled = enabled
    }

    fun setMultipleFile(multiple: Boolean) {
        multipleFile = multiple
    }

    fun setOnImagePickResult(result: (List<File>?) -> Unit) {
        onResult = result
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // An unknown request code returns false before any flag is read.
        val enabled = when (requestCode) {
            REQUEST_GALLERY -> galleryEnabled
            REQUEST_CAMERA -> cameraEnabled
            else -> return false
        }
        // A cancelled result or a disabled source is still claimed with true, but the callback is
        // not called.
        if (enabled && resultCode == Activity.RESULT_OK) {
            // Several picks arrive in clipData and one arrives in data; with neither, the callback
            // gets an empty list. Example: three clip items with multipleFile false copy only the
            // first.
            val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
                ?: listOfNotNull(data?.data)
            onResult?.invoke(uris.take(if (multipleFile) uris.size else 1).mapNotNull { copy(it) })
        }
        return true
    }

    fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean =
        requestCode == REQUEST_PERMISSION

    private fun copy(uri: Uri): File? = try {
        val file = File(activity.cacheDir, "picked_${System.currentTimeMillis()}_${uri.lastPathSegment?.hashCode()}")
        activity.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    } catch (e: Exception) {
        null
    }

    companion object {
        const val REQUEST_GALLERY = 9001
        const val REQUEST_CAMERA = 9002
        const val REQUEST_PERMISSION = 9003
    }
}
