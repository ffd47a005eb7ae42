/*
 * A product detail section that promotes subscriptions. On creation it inflates its layout and
 * builds a description, appending the see-more text with a foreground colour span taken from the
 * theme's buy button colour. setProduct can hide the separator and makes the subscribe button open
 * the subscription about screen. The companion hasSubscription lets callers check whether a
 * product offers any subscription options.
 */
package br.com.mibevel.subscription.widget

import android.content.Context
import android.content.Intent
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import br.com.mibevel.provider.model.Product
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.presentation.about.SubscriptionAboutActivity
import br.com.mibevel.utils.ui.extensions.SpannableStringBuilder
import br.com.mibevel.utils.ui.extensions.gone

class SubscriptionProductActivityDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val separator: View by lazy {
        findViewById<View>(R.id.product_separator)
    }

    private val subscribe: View by lazy {
        findViewById<View>(R.id.product_subscribe_button)
    }

    init {
        View.inflate(context, R.layout.widget_product_detail_subscription, this)


        // The layout editor gets the mocked theme. At runtime the mocked theme is also the
        // fallback when the singleton holds no theme.
        val theme = if (isInEditMode) {
            StoreTheme.getMockedTheme()
        } else {
            StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
        }

        val description = SpannableStringBuilder()
        description.append(context.getString(R.string.label_product_subscription_description))
        description.append(" ")
        val seeMore = context.getString(R.string.label_product_subscription_description_see_more)
        description.append(seeMore, ForegroundColorSpan(theme.buyButtonColor.formattedColor))

        findViewById<TextView>(R.id.product_subscribe_description)?.apply {
            text = description
        }
    }

    fun setProduct(product: Product, hideSeparator: Boolean) {
        // Passing false leaves the separator as it is rather than making it visible.
        if (hideSeparator) {
            separator.gone()
        }
        subscribe.setOnClickListener {
            context.startActivity(Intent(context, SubscriptionAboutActivity::class.java))
        }
    }

    companion object {
        fun hasSubscription(product: Product): Boolean {
            // Returns true only for a non-empty options list. A missing subscription, or null or
            // empty options, gives false.
            product.subscription?.also {
                if (it.options != null && it.options!!.isNotEmpty()) {
                    return true
                }
            }
            return false
        }
    }
}
