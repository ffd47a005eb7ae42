/*
 * Preview card for a freight option, listing the cart items it covers with up to four product
 * thumbnails, a price and a see-all link. The layout is inflated in init, and each child view is
 * looked up lazily on first access. The lookups therefore run after inflation, even though the
 * properties are declared above init. Callers fill the card through the setters, and each setter
 * updates one part on its own.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.px
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.bumptech.glide.Glide

class MibevelFreightProductsPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

  private val productsAmount by lazy { findViewById<TextView>(R.id.widget_freight_products_preview_amount) }
  private val productsDeliveryDays by lazy { findViewById<TextView>(R.id.widget_freight_products_preview_description) }
  private val productsFreightPrice by lazy { findViewById<MibevelTextView>(R.id.widget_freight_products_preview_price) }
  private val viewAllProducts by lazy { findViewById<MibevelTextView>(R.id.widget_freight_products_preview_view_products) }

  private val productImageOne by lazy { findViewById<ImageView>(R.id.widget_freight_products_preview_image_one) }

  private val productImageTwo by lazy { findViewById<ImageView>(R.id.widget_freight_products_preview_image_two) }

  private val productImageThree by lazy { findViewById<ImageView>(R.id.widget_freight_products_preview_image_three) }

  private val productImageFour by lazy { findViewById<ImageView>(R.id.widget_freight_products_preview_image_four) }

  private val productImages by lazy { arrayOf(productImageOne, productImageTwo, productImageThree, productImageFour) }

  init {
    inflate(context, R.layout.widget_freight_products_preview, this)
  }

  fun setDeliveryDays() {
  }

  fun setFreightPrice(price: CharSequence?) {
    productsFreightPrice?.text = price
  }

  fun setSeeAllProducts(text: CharSequence?, onClickListener: View.OnClickListener? = null) {
    when {
      // A null or empty text hides the link, and the text and listener are still applied in either
      // case.
      text.isNullOrEmpty() -> viewAllProducts?.gone()
      else -> viewAllProducts?.visible()
    }

    viewAllProducts?.text = text
    viewAllProducts?.setOnClickListener(onClickListener)
  }

  fun setProducts(products: List<CartItem>) {
    // The count uses the full list size, even when there are more products than the four image
    // slots.
    productsAmount?.text = context.resources.getQuantityString(R.plurals.quantity_products, products.size, products.size)

    // Show one image slot per product, hide the remaining slots
    var position = 0
    productImages.forEach {
      // The slot index matches the product index. With two products, slots one and two show images
      // and slots three and four are gone, and any product after the fourth gets no slot.
      if (position < products.size) {
        it.run {
          visible()

          // Glide is bound to the ImageView itself and loads the product image URL requested at
          // 72.px by 72.px.
          Glide.with(this)
                  .load(products[position].image.getUrl(72.px, 72.px))
                  .into(it)
        }
      } else {
        it.gone()
      }
      position++
    }
  }
}
