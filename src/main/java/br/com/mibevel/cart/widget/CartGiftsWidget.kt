/*
 * Shows the number of selected gift items in a cart: setCart counts them, and setGiftQuantity
 * turns the count into a zero message or a plural string.
 */
package br.com.mibevel.cart.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import br.com.mibevel.cart.R
import br.com.mibevel.provider.model.Cart

class CartGiftsWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        FrameLayout.inflate(context, R.layout.widget_cart_gifts, this)
    }

    fun setGiftQuantity(quantity: Int) {
        findViewById<TextView>(R.id.cart_gift_selected_quantity).text = if (quantity == 0) {
            context.getString(R.string.cart_gift_selected_quantity_zero)
        } else {
            context.resources.getQuantityString(R.plurals.cart_gift_selected_quantity, quantity, quantity)
        }
    }

    fun setCart(cart: Cart?) {
        // For each gift, counts the selected available items and adds them up; null values count
        // as 0, so gifts with 2 and 1 selected items give 3.
        val quantity = cart?.gifts?.sumBy {
            it.availableItems?.filter { giftItem ->
                giftItem.isSelected
            }?.size ?: 0
        } ?: 0

        setGiftQuantity(quantity)
    }

}
