/*
 * Defines the view and presenter pair for the receipt detail screen. The presenter is started with
 * a payment and can be asked for a receipt URL. It answers through the view's loading, error,
 * receipt-list, close and download-and-share callbacks.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.detail.receipt

import br.com.mibevel.store.lojaspompeia.card.model.CardPersonPaymentReceiptViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface PompeiaCardPaymentReceiptDetailContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface {

        fun showReceipts(receipts : List<CardPersonPaymentReceiptViewModel>)
        fun closeDueToUnexpectedError()
        fun downloadAndShare(url : String, filename : String)
    }

    interface Presenter {

        fun getReceiptUrl()
        fun init(payment: DTOCardPayment)
    }
}
