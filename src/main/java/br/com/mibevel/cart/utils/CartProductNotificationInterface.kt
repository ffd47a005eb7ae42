package br.com.mibevel.cart.utils

/**
 * Tells the client that products went into the cart.
 */
interface CartProductNotificationInterface {
    fun notifyProductsAdded()
}
