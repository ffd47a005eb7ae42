/*
 * Links the screen and its presenter: the activity implements View to receive the balance, errors
 * and button-state changes, and the presenter exposes one balance request taking the client
 * document and cart.
 */
package br.com.mibevel.checkout.presentation.cashback

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError

/**
 * Contract for [CheckoutCashbackActivity] and [CheckoutCashbackPresenter] communication
 */
interface CheckoutCashbackContract {

    interface View {
        fun showToastError(error: MibevelError?)
        fun setTextsBalance(value: Float)
        fun disableUseButton()
        fun enableUseButton()
    }

    interface Presenter {
        fun getCashbackBalance(userRef: String?, cart: Cart?)
    }
}
