/*
 * Binds a fixed list of CartItem rows; CheckoutResumeFragment also uses it for its items. The
 * subscription area is a view of the layout that implements CartItemView and receives the item
 * itself.
 */
package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.cart.interfaces.CartItemView
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.utils.ui.extensions.load
import br.com.mibevel.utils.ui.extensions.px

/**
 * Cart items, each its image, name, sku and quantity, and the subscription chosen for it.
 */
class UnavailableProductsAdapter(private val items: List<CartItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_unavailable_product, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        view.findViewById<ImageView>(R.id.unavailable_product_image).load(item.image.getUrl(48.px, 48.px))
        view.findViewById<TextView>(R.id.unavailable_product_name).text = item.name
        // Formatted with the sku's name (empty when null) and the quantity, e.g. sku "500 g" and
        // quantity 2.
        view.findViewById<TextView>(R.id.unavailable_product_description).text =
            view.context.getString(R.string.label_cart_item_sku_quantity, item.skuName.orEmpty(), item.quantity)
        (view.findViewById<View>(R.id.unavailable_product_subscription) as CartItemView).setCartItem(item, null)
    }
}
