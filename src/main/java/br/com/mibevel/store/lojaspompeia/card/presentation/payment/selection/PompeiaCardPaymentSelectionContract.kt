/*
 * Sets out both sides of the installment selection screen. The view gives the presenter the
 * extracts and the current selection once through init, then forwards each checkbox change. The
 * presenter answers only through View calls, which refresh rows, update the total and the button,
 * or show the pending notice and selection errors.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.selection

import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface PompeiaCardPaymentSelectionContract {
    interface Presenter {
        fun init(extracts: List<CardPersonExtractViewModel>, selected: List<String>)
        fun changeSelection(installment: DTOCardExtractInstallment, checked: Boolean)
    }

    interface View : LoadingDialogInterface {
        fun refreshList()
        fun setTotalPrice(value: Float)
        fun setNextButtonEnabled(enabled: Boolean)
        fun showPendingInstallmentInfo()
        fun showErrorCanNotSelectWithoutSelectingParent()
        fun showErrorCanNotSelectCauseHasPendingPayment()
    }
}
