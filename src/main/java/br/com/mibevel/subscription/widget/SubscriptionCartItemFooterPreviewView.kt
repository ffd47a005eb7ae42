/*
 * A cart item footer that shows the value of a cart item's selected subscription and stays hidden
 * otherwise. It starts hidden once its layout is inflated, and each setCartItem call decides again
 * whether to show it.
 */
package br.com.mibevel.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import br.com.mibevel.cart.interfaces.CartItemInteraction
import br.com.mibevel.cart.interfaces.CartItemView
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.subscription.R
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class SubscriptionCartItemFooterPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), CartItemView {

    init {
        View.inflate(context, R.layout.widget_cart_item_footer_preview_subscription, this)
        gone()
    }


    override fun setCartItem(item: CartItem, interaction: CartItemInteraction?) {
        // This check hides the view both when there is no subscription and when nothing is
        // selected, so the non-null assertions below always hold.
        if (item.subscription?.selected == null) {
            gone()
            return
        }

        visible()
        findViewById<TextView>(R.id.cart_subscription_title)?.apply {
            text = item.subscription!!.selected!!.value
        }
    }
}
