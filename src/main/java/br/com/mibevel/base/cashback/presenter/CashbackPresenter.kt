/*
 * Fetches the client's wallet and expiring amounts with two calls to the cashback API, one after
 * the other, then pushes the results to the view. Nothing reaches the view until both answers are
 * converted, so a failure in either shows a single error instead of partial values.
 */
package br.com.mibevel.base.cashback.presenter

import br.com.mibevel.base.cashback.api.response.toDigitalWalletModel
import br.com.mibevel.base.cashback.api.response.toExpireInDaysModel
import br.com.mibevel.checkout.presentation.cashback.CheckoutCashbackHelper
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.extensions.toCurrency
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The logged client's cashback: the balance, what is pending, and what expires in the next days.
 */
class CashbackPresenter(private val view: CashbackContract.View) : CashbackContract.Presenter {

    override fun fetchLoadEssentials() {
        val document = ClientUtils.get()?.document
        // Without a logged client or a document, the API is not called at all.
        if (document.isNullOrEmpty()) {
            view.showToastError(MibevelError(-1003))
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val api = CheckoutCashbackHelper.getCashbackApi()
                // An empty body is thrown as an exception and lands in the catch below, like any
                // other failure.
                val wallet = api.getCashback(document).body()?.toDigitalWalletModel() ?: throw Exception()
                val expire = api.getExpireInDays(document).body()?.toExpireInDaysModel() ?: throw Exception()
                // The amounts are in cents; toCurrency turns them into currency text.
                view.setTextsBalance(wallet.balanceInCents.toCurrency())
                view.setTextPending(wallet.pendingBalanceInCents.toCurrency())
                view.setTextsExpire(expire.expireCashbackAmount.toCurrency())
                view.setTextDays(expire.expireDays)
            } catch (e: Exception) {
                view.showToastError(MibevelError(-1))
            }
        }
    }
}
