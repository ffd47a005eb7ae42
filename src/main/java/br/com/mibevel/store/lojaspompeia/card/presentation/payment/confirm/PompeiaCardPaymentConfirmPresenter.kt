/*
 * Runs the confirmation step of a card bill payment. init either reuses an order-and-transaction
 * response already held in the shared Single to reopen its authentication page, or builds a new
 * request from the selected installments and creates the payment. Each result is written back into
 * that Single, and its payment is kept in a field. onPaymentWebViewFinished then finishes that
 * stored payment, so init must have produced a payment first; otherwise the view is closed with an
 * internal error. Every service outcome pushes true to PompeiaCardViewNotifier.update.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.confirm

import android.os.AsyncTask

import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Single
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.store.lojaspompeia.card.manager.CardBetterManager
import br.com.mibevel.store.lojaspompeia.card.manager.CardManager
import br.com.mibevel.store.lojaspompeia.card.manager.PompeiaCardViewNotifier
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTORequestCreateOrderAndTransaction
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOResponseCreateOrderAndTransaction
import br.com.mibevel.utils.ui.helper.MainHandler

class PompeiaCardPaymentConfirmPresenter(private val view: PompeiaCardPaymentConfirmContract.View) :
    PompeiaCardPaymentConfirmContract.Presenter {

    /**
     * Set when init reuses a stored response or createPayment succeeds, and read by
     * onPaymentWebViewFinished; it stays null after a creation error.
     */
    private var payment: DTOCardPayment? = null
    private var response: Single<DTOResponseCreateOrderAndTransaction>? = null

    override fun init(extracts: List<CardPersonExtractViewModel>, selected: List<String>, card: CreditCard, response: Single<DTOResponseCreateOrderAndTransaction>) {
        this.response = response

        // A stored response is reused only when both URLs are non-empty. In that case no loading
        // dialog is shown and no new order is created.
        val res = response.get()
        if (res != null) {
            val url = res.transaction?.debit?.urlAuthentication
            val redirect = res.transaction?.debit?.urlRedirect
            if (!url.isNullOrEmpty() && !redirect.isNullOrEmpty()) {
                payment = res.payment
                view.openPaymentUrl(url, redirect)
                return
            }
        }

        view.showLoadingDialog()

        // The client lookup and the selection are built off the main thread. Every view call is
        // posted back through MainHandler.
        AsyncTask.execute {
            val client = CardBetterManager.getInstance().getLoggedClient()
            if (client == null) {
                MainHandler().post { view.closeDueToInternalError() }
                return@execute
            }

            // Installments are taken from the late list and then the next list, and those whose
            // installmentId is in selected are kept in that order. For example, selected ["a"]
            // with late [a] and next [b] gives [a]. The same installment listed twice would be
            // added twice.
            val selection = extracts.fold(arrayListOf<DTOCardExtractInstallment>()) { models, extract ->
                extract.lateExtract.forEach { if(selected.contains(it.installmentId)) { models.add(it) }}
                extract.nextExtract.forEach { if(selected.contains(it.installmentId)) { models.add(it) }}
                return@fold models
            }

            // A missing clientId is sent as an empty string.
            val requestModel = DTORequestCreateOrderAndTransaction(
                    client.clientId ?: "",
                    client.dependentId,
                    selection,
                    DTORequestCreateOrderAndTransaction.Debit(
                            card.cardNumber,
                            card.dueDate,
                            if (card.brand == CreditCard.Brand.MASTERCARD) "master" else CreditCard.Brand.getBrandName(card.brand)
                    )
            )

            // The service call is started from the main thread, after the request has been built
            // in the background.
            MainHandler().post {
                CardManager.getInstance().createPayment(requestModel, object : ServiceObserver<DTOResponseCreateOrderAndTransaction>(DTOResponseCreateOrderAndTransaction::class.java) {
                    override fun onSuccess(result: DTOResponseCreateOrderAndTransaction) {
                        PompeiaCardViewNotifier.update.onNext(true)

                        view.dismissLoadingDialog()

                        // Storing the result lets a later init reopen the same page instead of
                        // creating another order.
                        response.set(result)
                        this@PompeiaCardPaymentConfirmPresenter.payment = result.payment
                        val url = result.transaction?.debit?.urlAuthentication
                        val redirect = result.transaction?.debit?.urlRedirect
                        if (!url.isNullOrEmpty() && !redirect.isNullOrEmpty()) {
                            view.openPaymentUrl(url, redirect)
                        } else {
                            // Even without usable URLs, the payment from the result has already
                            // been stored in the field.
                            view.onPaymentUrlNotFoundError()
                        }
                    }

                    override fun onError(error: MibevelError) {
                        PompeiaCardViewNotifier.update.onNext(true)
                        // Clearing the Single means the next init builds and creates a new order.
                        response.set(null)

                        view.dismissLoadingDialog()
                        view.showError(error)
                        view.closeDueToInternalError()
                    }
                })
            }
        }
    }

    override fun onPaymentWebViewFinished() {
        // Set by a successful createPayment, or from the stored response when init reopens its page.
        val payment = this.payment
        if (payment == null) {
            PompeiaCardViewNotifier.update.onNext(true)
            view.closeDueToInternalError()
            return
        }
        view.showLoadingDialog()

        // A payment without an id is finished with an empty string.
        CardManager.getInstance().finishPayment(payment.id ?: "", object : ServiceObserver<DTOCardPayment>(DTOCardPayment::class.java) {
            override fun onSuccess(result: DTOCardPayment) {
                PompeiaCardViewNotifier.update.onNext(true)

                view.dismissLoadingDialog()
                view.onFinishSuccessfully(result)
            }

            override fun onError(error: MibevelError) {
                PompeiaCardViewNotifier.update.onNext(true)

                view.dismissLoadingDialog()
                view.onFinishFailure(error)
            }
        })
    }
}
