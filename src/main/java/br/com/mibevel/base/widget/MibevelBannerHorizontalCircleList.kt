/*
 * Shows a titled horizontal row of banners and passes banner clicks outward. The adapter is given
 * this view as its click listener, so a click travels from the adapter to onBannerClick and then
 * to the listener set through setListener. Both setters return this so calls can be chained.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.AdapterBannerHorizontalCircle
import br.com.mibevel.provider.model.BannerList
import br.com.mibevel.provider.model.Redirect

class MibevelBannerHorizontalCircleList  (context: Context) : FrameLayout(context) , MibevelBannerElement.Listener {

    private val adapter by lazy { AdapterBannerHorizontalCircle(this) }
    private val title by lazy { findViewById<MibevelTitle>(R.id.banner_horizontal_circle_list_title) }
    /**
     * Must be set through setListener before any banner is clicked; otherwise the lateinit access
     * in onBannerClick throws.
     */
    private lateinit var listener: MibevelBannerElement.Listener

    init {
        FrameLayout.inflate(context, R.layout.widget_banner_horizontal_circle_list, this)
        val view = findViewById<RecyclerView>(R.id.banner_horizontal_circle_list_view)
        // false keeps items running in normal order rather than reversed.
        view.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        view.adapter = adapter
    }

    fun setBanners(banners: BannerList): MibevelBannerHorizontalCircleList {
        title.setText(banners.title)
        adapter.setBanners(banners.banners)
        return this
    }

    override fun onBannerClick(redirect: Redirect?) {
        listener.onBannerClick(redirect)
    }

    fun setListener(listener: MibevelBannerElement.Listener): MibevelBannerHorizontalCircleList {
        this.listener = listener
        return this
    }
}
