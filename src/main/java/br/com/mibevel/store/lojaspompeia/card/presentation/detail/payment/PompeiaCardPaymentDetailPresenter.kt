/*
 * Shows the detail of one card payment. init stores the payment, then shows its status and a
 * loading dialog right away. On a background task it fetches the logged client and that client's
 * persons, and groups the payment's installments by person. It posts the results back to the main
 * thread, which dismisses the dialog and fills the lists; with no logged client, it closes the
 * screen instead. onClickSeeReceipts reads the stored payment, so init must run first.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.detail.payment

import android.os.AsyncTask
import br.com.mibevel.store.lojaspompeia.card.manager.CardBetterManager
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.utils.ui.helper.MainHandler

class PompeiaCardPaymentDetailPresenter(
    private val view: PompeiaCardPaymentDetailContract.View
) : PompeiaCardPaymentDetailContract.Presenter {

    private lateinit var payment: DTOCardPayment

    override fun init(payment: DTOCardPayment) {
        this.payment = payment

        view.showPaymentStatus(payment)
        view.showLoadingDialog()
        AsyncTask.execute {

            val loggedClient = CardBetterManager.getInstance().getLoggedClient()
            if (loggedClient == null) {
                MainHandler().post {
                    view.dismissLoadingDialog()
                    view.closeDueToErrorWhileInitializing()
                }
                // Leaving here skips the extract grouping entirely, so the view only gets the
                // close call.
                return@execute
            }
            val persons = CardBetterManager.getInstance().getLinearClientPerson(loggedClient)
            // One extract entry per person that has installments in this payment
            val extract = persons.mapNotNull { person ->
                payment.installments
                    ?.filter { person.dependentId == it.dependentId }
                    ?.takeIf { it.isNotEmpty() }?.let {
                        // A person whose dependentId matches no installment is dropped, and every
                        // entry gets an empty late list.
                        CardPersonExtractViewModel(
                            person = person,
                            nextExtract = it,
                            lateExtract = emptyList()
                        )
                    }
            }
            MainHandler().post {
                view.dismissLoadingDialog()
                // Receipts can be opened only when the payment status is FINISHED.
                view.setSeeReceiptsEnabled(payment.status == DTOCardPayment.Status.FINISHED)
                view.showExtractList(extract)
                view.showTransactionList(payment.transactions ?: emptyList())
            }
        }
    }

    override fun onClickSeeReceipts() {
        view.openReceipts(payment)
    }
}
