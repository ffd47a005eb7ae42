package br.com.mibevel.checkout.manager

/**
 * The payment options of the checkout; one shared instance.
 */
class CheckoutPaymentManager {

    companion object {
        private val instance = CheckoutPaymentManager()

        @JvmStatic
        fun getInstance(): CheckoutPaymentManager = instance
    }
}
