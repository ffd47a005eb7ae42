/*
 * Builds the intent that opens the order list for a redirect; the param is ignored and no extras
 * are added.
 */
package br.com.mibevel.orders.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.orders.presentation.list.OrderListActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
class OrderListController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, OrderListActivity::class.java)
}
