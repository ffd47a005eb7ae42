/*
 * Frame that shows a card brand icon on a rounded background, with both the icon and the tint
 * color taken from the checkout payment manager for a brand code. The icon is looked up lazily
 * from the layout inflated in init, so it must not be touched before inflation. In the layout
 * editor it shows a default gray card instead. isSmallest switches the icon between a 24x16 and a
 * 48x32 size, each passed through getPx.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import br.com.mibevel.base.R
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.utils.ui.extensions.getPx

@Suppress("unused")
class CreditCardBrandView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val icon by lazy { findViewById<ImageView>(R.id.credit_card_brand_icon) }

    /**
     * The setter resizes the icon's existing layout params, and does nothing to them if they are
     * null. The initial false never runs the setter, so the layout's own size applies until
     * isSmallest is first assigned.
     */
    private var isSmallestBacking = false
        set(value) {
            field = value
            if (field) {
                icon.layoutParams?.width = 24.getPx()
                icon.layoutParams?.height = 16.getPx()
            } else {
                icon.layoutParams?.width = 48.getPx()
                icon.layoutParams?.height = 32.getPx()
            }
            icon.requestLayout()
        }

    var paymentManager: CheckoutPaymentManager? = null

    init {
        View.inflate(context, R.layout.widget_credit_card_brand, this)

        if (isInEditMode) {
            // mutate() gives this view its own drawable state, so the color filter does not tint
            // other uses of the same resource.
            val bg = ContextCompat.getDrawable(context, R.drawable.bg_credit_card_small_icon)?.mutate()
            bg?.setColorFilter(ContextCompat.getColor(context, R.color.checkout_credit_card_color_default), PorterDuff.Mode.SRC_IN)
            background = bg
            icon.setImageResource(R.drawable.ic_debit_card_gray)
        }

    }

    /**
     * Falls back to the shared manager instance when none was assigned, then caches it in
     * paymentManager for later calls.
     */
    private fun getMPaymentInterface(): CheckoutPaymentManager {
        if (paymentManager == null) {
            paymentManager = CheckoutPaymentManager.getInstance()
        }
        return paymentManager!!
    }

    var isSmallest: Boolean
        get() = isSmallestBacking
        set(value) {
            isSmallestBacking = value
        }

    fun setBrand(brand: Int) {
        // Each call builds a fresh mutated background tinted with the brand's color. If the
        // drawable can't be loaded, the background is set to null.
        ContextCompat.getDrawable(context, R.drawable.bg_credit_card_small_icon)?.mutate().apply {
            val bg = this
            bg?.setColorFilter(getMPaymentInterface().getBrandCardBackgroundColor(brand), PorterDuff.Mode.SRC_IN)
            background = bg
        }

        icon.setImageDrawable(getMPaymentInterface().getBrandCardIcon(brand))
    }

    fun setCard(card: CreditCard?) {
        // A null card uses brand code 0.
        setBrand(card?.brand ?: 0)
    }
}
