package br.com.mibevel.checkout.presentation.card.select.one

import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardContract
import br.com.mibevel.provider.model.Installment

/**
 * The card chooser that pays the whole cart with the chosen card before it closes.
 */
interface CheckoutSelectOneCardContract {

    interface View : CheckoutChooseCardContract.View {
        fun onFinishApplyCard(method: PaymentMethodViewModel, installment: Installment)
    }

    interface Presenter : CheckoutChooseCardContract.Presenter {
        fun applyCardAndMethod(method: PaymentMethodViewModel, installment: Installment)
    }
}
