/*
 * Loads a client's profile picture into an ImageView with Glide. A local image file is preferred,
 * and it is read with memory and disk caching turned off so that a file replaced at the same path
 * is reloaded. Otherwise the image URI is used. When there is no client, file or URI, the optional
 * placeholder resource is shown instead, and nothing is shown if no placeholder was given.
 */
package br.com.mibevel.base.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.base.ClientUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class ClientProfileImageHelper(private val image: ImageView, private val client: ClientData?) {

    /**
     * Null means no placeholder; it is set only through the secondary constructor.
     */
    private var placeHolder: Int? = null

    constructor(image: ImageView, client: ClientData?, placeHolder: Int) : this(image, client) {
        this.placeHolder = placeHolder
    }

    @JvmOverloads
    fun apply(success: (() -> Unit)? = null) {
        if (client == null) {
            showPlaceHolder()
            return
        }
        val file = ClientUtils.getClientImageFile(client)
        val uri = ClientUtils.getClientImage(client)

        var load: RequestBuilder<Drawable>

        when {
            file != null -> {
                load = Glide.with(image)
                        .load(file)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
            }
            uri != null -> {
                load = Glide.with(image)
                        .load(uri)
            }
            else -> {
                showPlaceHolder()
                return
            }
        }

        placeHolder?.also {
            load = load.apply(RequestOptions.placeholderOf(it))
        }

        success?.also {
            // Both listener methods return false so that Glide still puts the image or the error
            // into the target; a failed load never calls success.
            load = load.addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                ): Boolean {
                    it()
                    return false
                }

                override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                ): Boolean = false
            })
        }

        load.into(image)
    }

    private fun showPlaceHolder() {
        placeHolder?.also { image.setImageResource(it) }
    }

}
