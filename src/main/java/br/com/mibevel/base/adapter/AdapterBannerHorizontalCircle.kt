/*
 * Binds Banner models into round cells, each image circle-cropped by Glide. setBanners replaces
 * the whole list. A tap passes the banner's redirect to the listener, even when that redirect is
 * null.
 */
package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelBannerElement
import br.com.mibevel.provider.model.Banner
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Round banners in a row, each with its redirect's title; a tap hands the redirect to the listener.
 */
class AdapterBannerHorizontalCircle(private val listener: MibevelBannerElement.Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var banners = listOf<Banner>()

    /**
     * Replaces the list wholesale; notifyDataSetChanged rebinds every visible row, with no
     * per-item diff.
     */
    fun setBanners(banners: List<Banner>) {
        this.banners = banners
        notifyDataSetChanged()
    }

    override fun getItemCount() = banners.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_banner_circle, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val banner = banners[position]
        // A banner without a redirect shows an empty title.
        holder.itemView.findViewById<TextView>(R.id.banner_circle_title).text = banner.redirect?.title
        val image = holder.itemView.findViewById<ImageView>(R.id.banner_circle_image)
        Glide.with(image).load(banner.imageUrl).apply(RequestOptions.circleCropTransform()).into(image)
        holder.itemView.setOnClickListener { listener.onBannerClick(banner.redirect) }
    }
}
