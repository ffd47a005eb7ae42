/*
 * Builds Glide request listeners that act on a load's outcome without consuming it.
 */
package br.com.mibevel.utils.ui.helper

import android.graphics.drawable.Drawable
import android.view.View
import br.com.mibevel.utils.ui.extensions.gone
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object GlideListenerHelper {

    /**
     * Hides the loading view once the image is shown or has failed; Glide still sets the result.
     */
    @JvmStatic
    fun dismissLoading(loading: View): RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            // Either outcome hides the loading view, so it does not stay up after a load that
            // ends.
            loading.gone()
            // Returning false lets Glide carry on and hand the failure to the target, which can
            // show its error drawable.
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            loading.gone()
            return false
        }
    }
}
