package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart

/**
 * Keeps the cart the backend last returned for this device's session key.
 */
class CartRepository private constructor() {

    var cart: Cart? = null
        private set

    /**
     * Forgets the kept cart; the next request gets the session's cart from the backend.
     */
    fun clearCart() {
        cart = null
    }

    val cartId: String?
        get() = cart?.id

    companion object {
        @JvmField
        val instance = CartRepository()

        @JvmStatic
        fun getInstance(): CartRepository = instance
    }
}
