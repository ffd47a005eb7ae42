/*
 * Builds the receipt list for one card payment off the main thread and fetches a downloadable
 * receipt URL on demand. init stores the payment and shows a loading dialog. Its AsyncTask job
 * then pairs each person of the logged client with that person's installments. The result is
 * posted back through MainHandler, where the dialog is dismissed before the view is updated.
 * getReceiptUrl reads the payment stored by init, so init must run first or the lateinit access
 * throws.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.detail.receipt

import android.os.AsyncTask

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.store.lojaspompeia.card.manager.CardBetterManager
import br.com.mibevel.store.lojaspompeia.card.manager.CardManager
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonPaymentReceiptViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPaymentTransaction
import br.com.mibevel.utils.ui.helper.MainHandler

class PompeiaCardPaymentReceiptDetailPresenter(val view: PompeiaCardPaymentReceiptDetailContract.View) : PompeiaCardPaymentReceiptDetailContract.Presenter {

    private lateinit var payment: DTOCardPayment

    override fun init(payment: DTOCardPayment) {
        this.payment = payment

        view.showLoadingDialog()

        AsyncTask.execute {
            val client = CardBetterManager.getInstance().getLoggedClient()

            // Without a logged client there are no persons to match, so the screen is closed
            // instead of showing an empty list.
            if (client == null) {
                MainHandler().post {
                    view.dismissLoadingDialog()
                    view.closeDueToUnexpectedError()
                }

                return@execute
            }

            val viewModels = arrayListOf<CardPersonPaymentReceiptViewModel>()
            // Only the first transaction with FINISHED status supplies the receipt number and the
            // paid value. With none, receipt is null and value falls back to 0.
            val finishedTransaction = payment.transactions?.find {
                it.status == DTOCardPaymentTransaction.Status.FINISHED
            }

            for (person in CardBetterManager.getInstance().getLinearClientPerson(client)) {
                payment.installments?.forEach {
                    // Installments are matched by dependentId, so a person gets one view model per
                    // matching installment. An installment that matches no person is dropped.
                    if (it.dependentId == person.dependentId) {
                        val receipt = finishedTransaction?.debit?.transactionNumber
                        // Keeps only the text before the first space, so "A B" becomes "A". A
                        // processDate without spaces is kept whole, and a null one gives null.
                        val date = payment.processDate?.split(" ")?.firstOrNull()
                        val value = finishedTransaction?.value ?: 0f

                        viewModels.add(CardPersonPaymentReceiptViewModel(person, it, receipt, date, value))
                    }
                }
            }

            MainHandler().post {
                view.dismissLoadingDialog()
                view.showReceipts(viewModels)
            }
        }
    }

    override fun getReceiptUrl() {
        // Without a payment id there is nothing to request, so the call returns without notifying
        // the view.
        val paymentId = payment.id ?: return

        // A missing clientId is sent as an empty string rather than stopping the request. On
        // success the filename is built from the payment id, so id 42 gives receipt_42.pdf.
        CardManager.getInstance().getReceiptDownloadUrl(payment.clientId ?: "", paymentId, object : ServiceObserver<String>(String::class.java) {

            override fun onError(error: MibevelError) {
                view.showError(error)
            }

            override fun onSuccess(result: String) {
                view.downloadAndShare(result, "receipt_$paymentId.pdf")
            }
        })
    }
}
