/*
 * ListAdapter of Product cells for a grid; submitted lists are diffed with DIFF. Values that
 * depend on the screen, such as the quantity in the cart and what the buttons do, are asked of the
 * GridProductListener at bind time, so a cell changes only when it is rebound. The add-to-list
 * button's visibility is read from RedirectController's shopping-list redirect on each bind.
 */
package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.provider.model.Product
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.bumptech.glide.Glide

/**
 * A grid cell per product: image, name, price, how many are in the cart, a buy button and, when
 * the store has shopping lists, a button that adds to one.
 */
class GridProductVitrineAdapter(private val listener: GridProductListener) : ListAdapter<Product, RecyclerView.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_grid_product, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = getItem(position)
        val view = holder.itemView
        view.findViewById<TextView>(R.id.grid_product_name).text = product.name
        // A product with no skus shows no price; otherwise it shows the Price of the seller that
        // ProductHelper.getSellerAvailable returns.
        view.findViewById<TextView>(R.id.grid_product_price).text =
            if (product.skus.isEmpty()) "" else PriceFormatter.format(ProductHelper.getSellerAvailable(product).Price)
        val inCart = listener.getProductQuantityInCart(product)
        view.findViewById<TextView>(R.id.grid_product_in_cart).apply {
            // The label is gone at zero; a quantity of 3 shows it, with 3 formatted into
            // grid_product_in_cart.
            visibility = if (inCart > 0) View.VISIBLE else View.GONE
            text = context.getString(R.string.grid_product_in_cart, inCart)
        }
        val image = view.findViewById<ImageView>(R.id.grid_product_image)
        // The first sku's first image at 240x240; when either is missing, Glide is given null.
        Glide.with(image).load(product.skus.firstOrNull()?.images?.firstOrNull()?.getUrl(240, 240)).into(image)
        view.findViewById<View>(R.id.grid_product_add).setOnClickListener { listener.clickAddCart(product) }
        view.findViewById<View>(R.id.grid_product_add_list).apply {
            visibility = if (RedirectController.getRedirect(ModuleName.SHOPPING_LIST)?.isEnabled == true) View.VISIBLE else View.GONE
            setOnClickListener { listener.clickAddList(product) }
        }
        view.setOnClickListener { listener.clickItem(product) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Product>() {
            // Two rows are the same product when their ids match. Their contents count as
            // unchanged only for the very same instance, so a list holding new Product objects
            // rebinds those rows.
            override fun areItemsTheSame(oldItem: Product, newItem: Product) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Product, newItem: Product) = oldItem === newItem
        }
    }
}
