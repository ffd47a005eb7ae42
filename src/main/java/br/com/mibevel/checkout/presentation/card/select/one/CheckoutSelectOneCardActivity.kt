/*
 * Reuses the choose-card screen for a single card, with position 0 forced and installment
 * selection left enabled. Applying a choice first sends the card and method to the cart through
 * this class's own presenter, and only on success does the base finishing step run, always at
 * position 0.
 */
package br.com.mibevel.checkout.presentation.card.select.one

import android.os.Bundle

import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardActivity
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardContract
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Installment

class CheckoutSelectOneCardActivity : CheckoutChooseCardActivity(), CheckoutSelectOneCardContract.View {

    companion object {
        const val EXTRA_PAYMENT_OPTION = "ExtraPaymentOption"
    }

    /**
     * Lazy, so it is built on first use; createPresenter hands the base class this same instance.
     */
    private val presenter: CheckoutSelectOneCardContract.Presenter by lazy {
        createSubPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Written before super.onCreate, so the extras are already in the intent when the base
        // onCreate runs.
        intent.putExtra("ExtraCardPosition", 0)
        intent.putExtra("ExtraDisableInstallmentSelection", false)
        super.onCreate(savedInstanceState)
    }

    override fun onFinishApplySelectedCard(position: Int, method: PaymentMethodViewModel, installment: Installment?) {
        installment?.also {
            presenter.applyCardAndMethod(method, it)
        } ?: run {
            ExternalLog.w(javaClass.simpleName, "Is required to have installment here. Rework parent flow to avoid this scenario.")
            // Without an installment nothing is sent, and the user is asked to pick one.
            showRequireInstallmentSelection()
        }
    }
    override fun onFinishApplyCard(method: PaymentMethodViewModel, installment: Installment) {
        super.onFinishApplySelectedCard(0, method, installment)
    }

    override fun createPresenter(): CheckoutChooseCardContract.Presenter {
        return presenter
    }

    private fun createSubPresenter(): CheckoutSelectOneCardContract.Presenter = CheckoutSelectOneCardPresenter(this, CardController.getInstance())
}
