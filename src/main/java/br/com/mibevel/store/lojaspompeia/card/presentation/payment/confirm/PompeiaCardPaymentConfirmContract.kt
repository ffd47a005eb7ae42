/*
 * Defines the two-way contract for the card payment confirmation screen. The presenter is started
 * with the extracts, the selection, the card and the create-order response, and then tells the
 * view to open a payment page. It is told when that page reaches its redirect, and it reports
 * success, failure or an error back through the view.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.confirm

import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Single
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOResponseCreateOrderAndTransaction
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface PompeiaCardPaymentConfirmContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun closeDueToInternalError()
        fun onPaymentUrlNotFoundError()
        /**
         * redirect is the address whose arrival marks the end of the payment page flow.
         */
        fun openPaymentUrl(url: String, redirect: String)
        fun onFinishSuccessfully(payment: DTOCardPayment)
        fun onFinishFailure(error: MibevelError)
    }

    interface Presenter {
        fun init(
            extracts: List<CardPersonExtractViewModel>,
            selected: List<String>,
            card: CreditCard,
            response: Single<DTOResponseCreateOrderAndTransaction>
        )

        fun onPaymentWebViewFinished()
    }
}
