/*
 * Shows the pending messages of the given cart, or of the stored cart, as a toast and clears them.
 * A cart with no messages is saved back instead.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

class CartConsumeMessages @JvmOverloads constructor(
	val view: MibevelToastInterface,
	var cart: Cart? = null
) {
	init {
		val currentCart = cart ?: CartManager.getCart()
		if (currentCart?.messages != null && currentCart?.messages?.size ?: 0 > 0) {
			val messages = currentCart?.messages!!
			view.showToast(messages)
			currentCart?.messages = null
		} else {
			currentCart?.also {
				CartManager.saveCart(it)
			}
		}
	}
}
