package br.com.mibevel.checkout.presentation.base

interface CheckoutBaseContract {
    /**
     * A checkout step's screen: it moves the checkout on, and has the step bar show what the cart
     * now completes.
     */
    interface View {
        fun goToNextStep()
        fun updateCheckoutStep()
    }
}
