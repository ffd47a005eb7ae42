/*
 * A cart item footer that lets the user add, change or remove a subscription on one cart item. It
 * reports each choice as a SubscriptionAction through the item's interaction callback. setCartItem
 * hides the view when the item offers no subscription options. Otherwise it sends CREATE when the
 * footer is tapped, sends REMOVE only after a confirmation dialog, and shows either the selected
 * subscription or an invitation to create one. The child views are looked up lazily, after init
 * has inflated the layout that holds them.
 */
package br.com.mibevel.subscription.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import br.com.mibevel.cart.interfaces.CartItemInteraction
import br.com.mibevel.cart.interfaces.CartItemView
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.SubscriptionAction
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

class SubscriptionCartItemFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    def: Int = 0
) : FrameLayout(context, attrs, def),
    CartItemView {

    private val icon: ImageView by lazy {
        findViewById<ImageView>(R.id.cart_subscription_icon)!!
    }
    private val title: TextView by lazy {
        findViewById<TextView>(R.id.cart_subscription_title)!!
    }
    private val remove: View by lazy {
        findViewById<View>(R.id.cart_subscription_remove)!!
    }

    init {
        View.inflate(context, R.layout.widget_cart_item_footer_subscription, this)
    }

    override fun setCartItem(item: CartItem, interaction: CartItemInteraction?) {
        if (!hasSubscription(item)) {
            gone()
            return
        }

        visible()

        // Listeners are set again on each call so they capture the current item and interaction. A
        // null interaction makes the taps do nothing.
        setOnClickListener {
            interaction?.onGenericInteraction(SubscriptionAction(SubscriptionAction.Type.CREATE, item))
        }

        remove.setOnClickListener {
            val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION).apply {
                setTitle(R.string.label_remove_subscription_dialog_title)
                setDescription(R.string.label_remove_subscription_dialog_description)
                setOkText(R.string.label_remove_subscrition_dialog_ok)
                setCancelText(R.string.label_remove_subscrition_dialog_cancel)
            }

            // REMOVE is sent only on confirmation. Cancel just closes the dialog and reports
            // nothing.
            dialog.setOnOkClickListener {
                interaction?.onGenericInteraction(
                    SubscriptionAction(
                        SubscriptionAction.Type.REMOVE,
                        item
                    )
                )
                dialog.dismiss()
            }

            dialog.setOnCancelClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }

        // For example, an item with options but no selection shows the add icon and the create
        // label, with remove hidden. Once an option is selected, its value becomes the title and
        // remove appears.
        if (hasSelectedSubscription(item)) {
            remove.visible()
            icon.setImageResource(R.drawable.ic_menu_subscription)
            title.text = item.subscription?.selected?.value
        } else {
            remove.gone()
            icon.setImageResource(R.drawable.ic_add_subscription)
            title.setText(R.string.label_create_subscription)
        }
    }


    private fun hasSelectedSubscription(product: CartItem): Boolean {
        return (product.subscription?.selected != null)
    }

    /**
     * Returns true only when options is non-null and non-empty. A null subscription, null options
     * or an empty list all return false, and setCartItem then hides the footer.
     */
    private fun hasSubscription(product: CartItem): Boolean {
        product.subscription?.also {
            if (it.options != null && it.options!!.isNotEmpty()) {
                return true
            }
        }

        return false
    }
}
