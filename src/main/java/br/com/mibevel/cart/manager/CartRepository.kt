package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart

/**
 * Keeps the cart the backend last returned for this device's session key.
 */
class CartRepository private constructor() {

    var cart: Cart? = null
        private set

    /**
     * Keeps the cart a request answered.
     */
    fun saveCart(cart: Cart) {
        this.cart = cart
    }

    /**
     * Forgets the kept cart; the next request gets the session's cart from the backend.
     */
    fun clearCart() {
        cart = null
    }

    companion object {
        @JvmField
        val instance = CartRepository()

        @JvmStatic
        fun getInstance(): CartRepository = instance
    }
}
