/*
 * Switches or removes the selected cart key, then gives a cart to the callback. The cached cart is
 * reused only when it has an id and the key choice stays as it was; otherwise the cart is fetched
 * again through forceGetCart.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.manager.CartsManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.utils.ServiceObserver

class CartChangerHelper (private val cartsManager: CartsManager, private val cartManager: CartRepository) {

	fun changeCartKey(key: String, callback: ServiceObserver<Cart> ) {
		val oldKey = cartsManager.selectedCartKey
		if (key != oldKey) {
			cartsManager.changeCartKey(key)
		}
		val oldCart = cartsManager.cart
		// Example: passing the selected key while the cart has id "a1" returns that cart at once,
		// and any other key forces a fetch.
		if (oldCart != null && !oldCart.id.isNullOrEmpty() && key == oldKey) {
			callback.onSuccess(oldCart)
		} else {
			cartManager.forceGetCart(callback)
		}
	}

	fun removeCartKey(key: String, callback: ServiceObserver<Cart> ) {
		val oldKey = cartsManager.selectedCartKey
		cartsManager.removeCartKey(key)
		val oldCart = cartsManager.cart
		if (oldCart != null && !oldCart.id.isNullOrEmpty() && oldKey != key) {
			callback.onSuccess(oldCart)
		} else {
			cartManager.forceGetCart(callback)
		}
	}
}
