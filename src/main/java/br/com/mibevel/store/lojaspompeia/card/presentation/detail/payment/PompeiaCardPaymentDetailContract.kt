/*
 * Defines the MVP contract for the payment detail screen. The View shows payment status,
 * installments and transactions, toggles the receipts button and opens receipts, and it inherits
 * loading and error handling. The Presenter receives the payment through init and handles the
 * receipts tap.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.detail.payment

import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPaymentTransaction
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface PompeiaCardPaymentDetailContract {
    interface View: LoadingDialogInterface, ErrorHandlerInterface {
        fun closeDueToErrorWhileInitializing()
        fun setSeeReceiptsEnabled(enabled: Boolean)
        fun showPaymentStatus(payment: DTOCardPayment)
        fun showExtractList(extracts: List<CardPersonExtractViewModel>)
        fun showTransactionList(transactions: List<DTOCardPaymentTransaction>)
        fun openReceipts(payment: DTOCardPayment)
    }
    interface Presenter {
        /**
         * Called from onCreate only after the payment parsed successfully, so the argument is
         * never null.
         */
        fun init(payment: DTOCardPayment)
        fun onClickSeeReceipts()
    }
}
