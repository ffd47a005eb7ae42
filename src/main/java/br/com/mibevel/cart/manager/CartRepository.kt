package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * Keeps the cart the backend last returned for this device's session key.
 */
class CartRepository private constructor() {

    var cart: Cart? = null
        private set

    val cartId: String?
        get() = cart?.id

    /**
     * Keeps the cart a request answered and tells the cart's observers (the menu badge).
     */
    fun saveCart(cart: Cart) {
        this.cart = cart
        CartProductManager.instance.cartProductQuantityObservable.onNext(cart)
    }

    /**
     * Forgets the kept cart; the next request gets the session's cart from the backend.
     */
    fun clearCart() {
        cart = null
    }

    /**
     * Asks the backend for the session's cart, whatever is kept.
     */
    fun forceGetCart(callback: ServiceObserver<Cart>?) {
        Service.get("${MibevelServiceConfig.url}/cart", keep(callback))
    }

    /**
     * The answer of a request that changes the cart: kept, then handed to the callback.
     */
    fun keep(callback: ServiceObserver<Cart>?): ServiceCallback = ServiceCallback.create<Cart>({
        saveCart(it)
        callback?.onSuccess(it)
    }, { callback?.onError(it) })

    companion object {
        @JvmField
        val instance = CartRepository()

        @JvmStatic
        fun getInstance(): CartRepository = instance
    }
}
