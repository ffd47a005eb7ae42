/*
 * Fetches the client's cashback wallet, then asks the cashback service to simulate paying this
 * cart with that balance, and shows the balance the simulation returns. Both calls run one after
 * the other in a single coroutine on the main dispatcher, so the view calls after them run on the
 * main thread. Any failure, including an empty response body, ends in the same error toast.
 */
package br.com.mibevel.checkout.presentation.cashback

import br.com.mibevel.base.cashback.api.request.SimulatePaymentRequest
import br.com.mibevel.base.cashback.api.request.toCashbackPayment
import br.com.mibevel.base.cashback.api.response.toDigitalWalletModel
import br.com.mibevel.base.cashback.api.response.toSimulatePaymentResponseModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.extensions.toCents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * What of the client's cashback balance this cart can use, as the cashback service simulates it.
 */
class CheckoutCashbackPresenter(private val view: CheckoutCashbackContract.View) : CheckoutCashbackContract.Presenter {

    override fun getCashbackBalance(userRef: String?, cart: Cart?) {
        // Without a user reference or a cart nothing is requested, and the toast gets a null
        // error.
        if (userRef.isNullOrEmpty() || cart == null) {
            view.showToastError(null)
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val api = CheckoutCashbackHelper.getCashbackApi()
                val wallet = api.getCashback(userRef).body()?.toDigitalWalletModel() ?: throw Exception()
                // Amounts go through toCents: the cart total, the shipping total and the wallet's
                // balanceInCents, plus each cart item mapped for the service.
                val simulation = api.getSimulatePayment(SimulatePaymentRequest(
                    userRef,
                    cart.total.toCents(),
                    cart.totalizer.totalOfShipping.toCents(),
                    wallet.balanceInCents.toCents(),
                    cart.items.map { it.toCashbackPayment() }
                )).body()?.toSimulatePaymentResponseModel() ?: throw Exception()
                view.setTextsBalance(simulation.balance)
                // A balance of zero or less leaves nothing to use, so the use button is disabled;
                // a positive balance leaves the button as it was.
                if (simulation.balance <= 0f) view.disableUseButton()
            } catch (e: Exception) {
                // Every failure here is reported with the same MibevelError(-1), whatever threw.
                view.showToastError(MibevelError(-1))
            }
        }
    }
}
