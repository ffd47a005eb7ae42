/*
 * A card used as a cart footer that inflates its own layout and opens the subscription about
 * screen when tapped. It sets its own layout params: full width, wrap height, equal top, left and
 * right margins of getPx(8), getPx(1) elevation and square corners.
 */
package br.com.mibevel.subscription.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.presentation.about.SubscriptionAboutActivity
import br.com.mibevel.utils.ui.extensions.getPx

class SubscriptionCartAdapterFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CardView(context, attrs, defStyle) {

    init {
        View.inflate(context, R.layout.widget_cart_adapter_footer_subscription, this)

        setOnClickListener {
            context.startActivity(Intent(context, SubscriptionAboutActivity::class.java))
        }
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // The cast holds because the params assigned just above are FrameLayout.LayoutParams,
        // which are MarginLayoutParams. The bottom margin is left unset.
        with(layoutParams as ViewGroup.MarginLayoutParams) {
            getPx(8).also { spaceSize ->
                topMargin = spaceSize
                leftMargin = spaceSize
                rightMargin = spaceSize
            }
        }
        cardElevation = getPx(1).toFloat()
        radius = 0f
    }
}
