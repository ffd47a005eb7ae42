package br.com.mibevel.product.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import br.com.mibevel.product.R
import br.com.mibevel.provider.model.ProductWithExtendedWarranty
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.bumptech.glide.Glide

/**
 * A product of an order or cart: its image, name and "quantity x price" (from its first sku's first
 * seller).
 */
class MibevelCartProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val image: ImageView
    private val price: TextView

    init {
        View.inflate(context, R.layout.widget_cart_product_view, this)
        image = findViewById(R.id.cart_product_image)
        price = findViewById(R.id.cart_product_price)
    }

    fun setHideProductPrice(hide: Boolean) {
        price.visibility = if (hide) View.GONE else View.VISIBLE
    }

    fun setHideProductImage(hide: Boolean) {
        image.visibility = if (hide) View.GONE else View.VISIBLE
    }

    fun setCartProduct(product: ProductWithExtendedWarranty) {
        val sku = product.skus.firstOrNull()
        val seller = sku?.sellers?.firstOrNull()
        findViewById<TextView>(R.id.cart_product_name).text = product.name
        price.text = context.getString(R.string.product_quantity_price, seller?.Quantity ?: 0, PriceFormatter.format(seller?.Price ?: 0f))
        Glide.with(image).load(sku?.images?.firstOrNull()?.getUrl(96, 96)).into(image)
    }
}
