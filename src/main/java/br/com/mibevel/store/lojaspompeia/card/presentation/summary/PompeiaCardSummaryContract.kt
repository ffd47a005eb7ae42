/*
 * Defines the card summary screen's MVP contract. View lists what the presenter can render or
 * open, and inherits loading and error handling from its parent interfaces. Presenter lists the
 * calls the view makes on start, reload, selection and button clicks.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.summary

import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonPaymentViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPerson
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface PompeiaCardSummaryContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun closeDueNotLogged()
        /**
         * Nullable like the dialog's Content.person, where null is the all-persons entry.
         */
        fun showSelectedPerson(person: DTOCardPerson?)
        fun showCreditLimit(total: Float, used: Float, available: Float)
        fun showChangePersonButton(enabled: Boolean)
        fun setPaymentButtonEnabled(enabled: Boolean)
        fun showExtract(extracts: List<CardPersonExtractViewModel>?)
        fun showPayments(payments: List<CardPersonPaymentViewModel>?)
        fun showPendingPaymentAlert(hasPending: Boolean)
        /**
         * The options list is plain persons here, so the view must wrap each one in the dialog's
         * Content before opening it.
         */
        fun openChangePersonDialog(options: List<DTOCardPerson>, selected: Int)
        fun openPayInstallments(extracts: List<CardPersonExtractViewModel>)
    }

    interface Presenter {
        fun init()
        fun reload()
        fun selectPerson(person: DTOCardPerson?)
        fun onClickChangePerson()
        fun onSelectExtract()
        fun onSelectPayments()
        fun onClickPayInstallments()
    }
}
