/*
 * Builds a horizontal row of checkout steps, one inflated view per step of the CheckoutInterface
 * given to setCheckout. A step view is selected when it is currentStep and activated when the cart
 * in CartRepository completes it, so the layout's state drawables show progress. setCheckout must
 * come first, because until then updateSteps returns without doing anything. Setting currentStep
 * redraws these states. The cart is read on each call, so activation changes only when updateSteps
 * runs again.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.CheckoutInterface
import br.com.mibevel.cart.manager.CartRepository

/**
 * The checkout's step bar: each step's icon and title, the current one selected and the ones the
 * cart completes activated. A tap on a step tells the listener.
 */
class MibevelCheckoutController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    var listener: Listener? = null

    private var checkout: CheckoutInterface? = null

    var currentStep = 0
        set(value) {
            field = value
            updateSteps()
        }

    init {
        orientation = HORIZONTAL
    }

    fun setCheckout(checkout: CheckoutInterface) {
        this.checkout = checkout
        // Clearing the old views keeps a second setCheckout from stacking rows.
        removeAllViews()
        for (step in 0 until checkout.totalSteps()) {
            addView(LayoutInflater.from(context).inflate(R.layout.widget_checkout_step, this, false).apply {
                findViewById<ImageView>(R.id.checkout_step_icon).setImageDrawable(checkout.getStepDrawable(step))
                findViewById<TextView>(R.id.checkout_step_title).text = checkout.getStepTitle(step)
                // Reports the loop index, so tapping the first view gives 0.
                setOnClickListener { listener?.setClickStep(step) }
            })
        }
        updateSteps()
    }

    fun updateSteps() {
        val checkout = checkout ?: return
        val cart = CartRepository.instance.cart
        for (step in 0 until childCount) {
            getChildAt(step).apply {
                isSelected = step == currentStep
                // With no cart, no step is activated.
                isActivated = cart != null && checkout.isStepComplete(step, cart)
            }
        }
    }

    interface Listener {
        fun setClickStep(step: Int)
    }
}
