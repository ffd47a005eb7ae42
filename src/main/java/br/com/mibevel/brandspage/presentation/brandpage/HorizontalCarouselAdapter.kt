/*
 * Binds a fixed list of brand products to item views and shows one image per product. Each bind
 * looks up the item's image and loading views, then loads the image with Glide. It passes the
 * loading view to a listener from GlideListenerHelper.
 */
package br.com.mibevel.brandspage.presentation.brandpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.model.BrandProductDataResponse
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.ui.helper.GlideListenerHelper
import com.bumptech.glide.Glide

class HorizontalCarouselAdapter(
    val context: Context,
    private val brandProductList: List<BrandProductDataResponse>
) :
    RecyclerView.Adapter<HorizontalCarouselAdapter.ViewHolder>() {

    val mLayoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false lets RecyclerView attach the view itself, while the parent still supplies
        // layout params.
        return ViewHolder(mLayoutInflater.inflate(R.layout.item_product, parent, false))
    }

    override fun getItemCount(): Int {
        return brandProductList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = brandProductList[position]

        val mLoadingView = holder.itemView.findViewById<View>(R.id.loading)

        // The request is bound to the application context, so it is not tied to the lifecycle of
        // the hosting screen.
        Glide.with(MibevelApplication.getInstance())
            .load(product.items?.firstOrNull()?.images?.firstOrNull()?.imageUrl ?: "")
            .listener(GlideListenerHelper.dismissLoading(mLoadingView))
            .into(holder.itemView.findViewById<ImageView>(R.id.adapter_grid_product_image))
    }

    /**
     * Holds no view references, so findViewById runs again on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
