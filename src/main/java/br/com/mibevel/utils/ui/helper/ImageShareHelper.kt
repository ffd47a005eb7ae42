/*
 * Loads an image from a URL with Glide, writes it to the app cache as a PNG and offers it through
 * a share chooser. A loading dialog is shown from the share call until the chooser returns. share
 * posts delayedShare, whose Glide target either starts the chooser or reports an error.
 * onActivityResult, which the host must forward, dismisses the dialog and deletes the cached file.
 */
package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import androidx.core.content.FileProvider
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileOutputStream

class ImageShareHelper(
        private val activity: Activity,
        private val loading: LoadingDialogInterface,
        private val errorHandler: ErrorHandlerInterface
) {

    constructor(activity: MibevelBaseActivity) : this(activity, activity, activity)

    /**
     * Holds the active Glide target in its target field while a load runs; the field is set to
     * null once the load succeeds or fails.
     */
    private val helper: ImageSaveHelper = ImageSaveHelper(activity)
    var shareActivityCode: Int = 76
    /**
     * File URI of the last cached image, used only to delete that file.
     */
    private var uri : Uri? = null
    var shareTitle = activity.getString(R.string.label_share_with)
    var shareText = ""

    fun share(url: String) {
        loading.showLoadingDialog()
        // The Glide request starts after a 100 ms post to the current thread's Looper.
        Handler().postDelayed({ delayedShare(url) }, 100)
    }

    private fun delayedShare(url: String) {
        helper.target = object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // Any failure while saving or starting the chooser dismisses the dialog and shows
                // the exception's message, including a drawable that is not a BitmapDrawable.
                try {
                    // Save the loaded image to the cache so it can be shared
                    val file = File(activity.cacheDir, "${System.currentTimeMillis()}")
                    FileOutputStream(file).use {
                        (resource as BitmapDrawable).bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    }
                    // Other apps read the cached file through the FileProvider (file_paths' cache
                    // path).
                    val fileUri = FileProvider.getUriForFile(activity, activity.packageName, file)
                    // The file's own URI is kept so onActivityResult can delete the cached file
                    // after the chooser returns.
                    uri = Uri.fromFile(file)

                    // The target is cleared before the chooser starts, and the dialog stays up
                    // until onActivityResult.
                    helper.target = null
                    activity.startActivityForResult(
                            Intent.createChooser(
                                    Intent(Intent.ACTION_SEND)
                                            .putExtra(Intent.EXTRA_TEXT, shareText)
                                            .putExtra(Intent.EXTRA_STREAM, fileUri)
                                            .setType("image/*")
                                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                                    shareTitle
                            ),
                            shareActivityCode)
                } catch (e: Exception) {
                    loading.dismissLoadingDialog()
                    errorHandler.showError(MibevelError(e.localizedMessage))
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                helper.target = null
                loading.dismissLoadingDialog()
                // A failed load reports a MibevelError built without a message.
                errorHandler.showError(MibevelError())
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        }
        // Glide is bound to the helper's context rather than to the activity field.
        Glide.with(helper.context).load(url).into(helper.target!!)
    }

    fun onActivityResult(requestCode: Int) : Boolean {
        if (requestCode == shareActivityCode) {
            loading.dismissLoadingDialog()

            // Errors while deleting the cached file are swallowed, and the result still counts as
            // handled.
            uri?.let {
                try {
                    File(it.path).delete()
                } catch (e :Exception) {}
            }

            return true
        }

        return false
    }
}
