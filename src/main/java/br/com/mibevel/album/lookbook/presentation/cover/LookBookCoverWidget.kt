/*
 * A clickable cover tile that inflates its own layout and holds one album item. It loads the
 * item's cover with Glide while a loading view is shown, and reports taps on the tile to its
 * listener with that item. Taps do nothing until setAlbumItem has stored an item.
 */
package br.com.mibevel.album.lookbook.presentation.cover

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.album.lookbook.R
import br.com.mibevel.album.model.AlbumItem

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class LookBookCoverWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    interface Listener {
        fun onItemClick(item: AlbumItem)
    }

    /**
     * Set by the owner after construction. While it is null, taps are ignored.
     */
    var listener: Listener? = null
    /**
     * Stays null until setAlbumItem runs. The click handler reads it at tap time, so it reports
     * the most recently set item.
     */
    private var item: AlbumItem? = null

    init {
        inflate(context, R.layout.widget_look_book_cover, this)

        setOnClickListener { item?.let { listener?.onItemClick(it) } }
    }

    fun setAlbumItem(item: AlbumItem) {
        this.item = item

        findViewById<ImageView>(R.id.look_book_cover_item_image).let { image ->
            findViewById<View>(R.id.look_book_cover_item_loading).let{ loading ->
                Glide.with(image)
                        .load(item.cover)
                        .listener(object : RequestListener<Drawable> {
                            // Both callbacks hide the loading view. Returning false leaves Glide
                            // to update the ImageView target as usual, so the loaded image or the
                            // failure handling still reaches it.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                                      isFirstResource: Boolean): Boolean {
                                loading.visibility = View.GONE
                                return false
                            }

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                loading.visibility = View.GONE
                                return false
                            }
                        })
                        .into(image)
            }
        }

        findViewById<TextView>(R.id.look_book_cover_item_title).text = item.name
    }
}
