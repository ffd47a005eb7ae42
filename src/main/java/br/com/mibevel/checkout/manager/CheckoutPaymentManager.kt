package br.com.mibevel.checkout.manager

import br.com.mibevel.provider.model.Cart

/**
 * The checkout's payment rules.
 */
class CheckoutPaymentManager {

    /**
     * True when the cart needs no payment or its selected payment methods are chosen.
     */
    fun isCartWithCompletePayment(cart: Cart): Boolean =
        cart.payment.isFree || !cart.payment.selectedPaymentMethods.isNullOrEmpty()

    companion object {
        @JvmField
        val instance = CheckoutPaymentManager()

        @JvmStatic
        fun getInstance(): CheckoutPaymentManager = instance
    }
}
