package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.MibevelApplication
import java.util.UUID

/**
 * The device's carts: each is the backend's cart of one session key, and the selected key is the
 * session key every request sends.
 */
class CartsManager private constructor() {

    private val preferences get() = MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance())

    /**
     * The keys in the order they were made, the selected one always among them.
     */
    val cartKeys: List<String>
        get() {
            val keys = preferences.getString(CART_KEYS, null)?.split(",")?.filter { it.isNotEmpty() }.orEmpty()
            return selectedCartKey?.takeIf { it.isNotEmpty() && it !in keys }?.let { keys + it } ?: keys
        }

    val selectedCartKey: String?
        get() = MibevelServiceConfig.sessionKey

    /**
     * The kept cart, which is the selected key's.
     */
    val cart: Cart?
        get() = CartRepository.instance.cart

    fun changeCartKey(key: String) = select(cartKeys, key)

    /**
     * Forgets the key; when it was the selected one, the first other cart (or a new one) is selected.
     */
    fun removeCartKey(key: String) {
        val keys = cartKeys - key
        select(keys, selectedCartKey?.takeIf { it != key } ?: keys.firstOrNull() ?: newCartKey())
    }

    fun newCartKey(): String = UUID.randomUUID().toString()

    private fun select(keys: List<String>, key: String) {
        preferences.edit().putString(CART_KEYS, (keys + key).distinct().joinToString(",")).apply()
        if (key == selectedCartKey) return
        MibevelServiceConfig.sessionKey = key
        CartRepository.instance.clearCart()
    }

    companion object {
        private const val CART_KEYS = "MibevelCartKeys"

        @JvmField
        val instance = CartsManager()

        @JvmStatic
        fun getInstance(): CartsManager = instance
    }
}
