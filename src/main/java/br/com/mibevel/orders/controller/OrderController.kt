/*
 * Builds the intent for an order's detail screen, passing an Order whole as JSON under
 * ORDER_EXTRA, or a redirect's contentUrl as an Int under ORDER_ID_EXTRA.
 */
package br.com.mibevel.orders.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.orders.presentation.detail.OrderDetailActivity
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

/**
 * An order's detail: the Order itself, or a redirect whose content is the order's number.
 */
@Keep
class OrderController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, OrderDetailActivity::class.java).apply {
        // Any other param, or a contentUrl that is not an integer such as "A12", yields the intent
        // with no extra.
        when (param) {
            is Order -> putJsonExtra(OrderDetailActivity.ORDER_EXTRA, param)
            is Redirect -> param.contentUrl?.toIntOrNull()?.let { putExtra(OrderDetailActivity.ORDER_ID_EXTRA, it) }
        }
    }
}
