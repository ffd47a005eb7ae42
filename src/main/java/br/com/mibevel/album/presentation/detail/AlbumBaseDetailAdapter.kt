/*
 * Shows one zoomable image page per album photo in a ViewPager, loading each photo's url with
 * Glide into a target that hides the page's loading view when the load succeeds or fails. Photos
 * build up through addPhotos, which appends and calls notifyDataSetChanged, and the page count
 * follows the list size. Each target sits in targets from creation until its load ends. A
 * confirmed single tap on any page asks the listener to toggle screen mode.
 */
package br.com.mibevel.album.presentation.detail

import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import br.com.mibevel.album.R
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.widget.TouchImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

class AlbumBaseDetailAdapter(private val listener: Listener) : PagerAdapter() {
    // Glide targets whose loads have not finished yet
    internal val targets = mutableListOf<Target<Drawable>>()
    private var photos = mutableListOf<AlbumPhoto>()
    /**
     * One instance is shared by every page's TouchImageView; each callback returns false, so no
     * tap is reported as consumed here.
     */
    private val doubleTapListener = object : GestureDetector.OnDoubleTapListener {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener.toggleScreenMode()
            return false
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            return false
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.adapter_album_base_detail, container, false)
        val image = view.findViewById<TouchImageView>(R.id.album_base_detail_item_image)
        val loading = view.findViewById<View>(R.id.album_base_detail_item_loading)
        // A position past the end of the list gets a page with no load started, so its loading
        // view stays visible.
        if (position < photos.size) {
            Glide.with(image)
                .load(photos[position].url)
                .into(createTarget(container, image, loading))
        }

        image.setOnDoubleTapListener(doubleTapListener)
        // PagerAdapter requires the page to be added to the container here; returning the view
        // itself as the key lets isViewFromObject and destroyItem match by identity.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem returns the inflated page view as its key.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return photos.size
    }

    fun addPhotos(photos: List<AlbumPhoto>) {
        // Appends instead of replacing, so existing positions keep their photo: 10 photos plus 5
        // gives a count of 15, with the new ones at positions 10 to 14.
        this.photos.addAll(photos)
        notifyDataSetChanged()
    }

    fun getPhotos(): List<AlbumPhoto> {
        // Returns the backing mutable list itself, so later addPhotos calls show up through the
        // returned reference.
        return photos
    }

    private fun createTarget(container: ViewGroup, image: ImageView, loading: View): SimpleTarget<Drawable> {
        val target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                image.setImageDrawable(resource)
                loading.gone()
                container.invalidate()
                // Removing itself once the image is set leaves targets holding only loads still in
                // flight.
                targets.remove(this)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                loading.gone()
                container.invalidate()
                targets.remove(this)
            }
        }
        // The target is registered before Glide's into call starts the load.
        targets += target
        return target
    }

    interface Listener {
        fun loadMore()
        fun toggleScreenMode()
    }
}
