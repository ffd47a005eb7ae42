/*
 * Redirect controller for the cart: it opens CartActivity, and its badge counts the cart held by
 * CartRepository. @Keep stops code shrinking from removing or renaming the class.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.base.CartActivity
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
class CartController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, CartActivity::class.java)

    /**
     * The units in the kept cart.
     */
    override fun getBadgeCount(): Int = CartManager.getItemsCount(CartRepository.instance.cart)
}
