/*
 * Binds a fixed list of a kit's products with the search product layout, each showing the first
 * sku's first image at 120x120 through Glide. The listener is optional; when it is null, taps do
 * nothing.
 */
package br.com.mibevel.base.product

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.provider.model.Product
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.bumptech.glide.Glide

/**
 * The products of a kit: image, name and price; a tap goes to the listener.
 */
class ProductKitAdapter(private val products: List<Product>, private val listener: ProductKitListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The count never changes, since products is fixed at construction.
     */
    override fun getItemCount() = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_search_product, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = products[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.search_product_name).text = product.name
        view.findViewById<TextView>(R.id.search_product_price).text =
            if (product.skus.isEmpty()) "" else PriceFormatter.format(ProductHelper.getSellerAvailable(product).Price)
        val image = view.findViewById<ImageView>(R.id.search_product_image)
        Glide.with(image).load(product.skus.firstOrNull()?.images?.firstOrNull()?.getUrl(120, 120)).into(image)
        view.setOnClickListener { listener?.onProductClick(product) }
    }
}
