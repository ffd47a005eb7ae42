/*
 * Sends the chosen card, payment method and installment count to the cart as a single AddPayment.
 * A loading dialog stays up for the whole request, and success or failure is then reported back to
 * the view.
 */
package br.com.mibevel.checkout.presentation.card.select.one

import br.com.mibevel.cart.manager.CartPaymentManager
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardPresenter
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.utils.ServiceObserver

class CheckoutSelectOneCardPresenter(override val view: CheckoutSelectOneCardContract.View,
                                     override val cardController: CardController
) : CheckoutChooseCardPresenter(view, cardController), CheckoutSelectOneCardContract.Presenter {

    override fun applyCardAndMethod(method: PaymentMethodViewModel, installment: Installment) {
        view.showLoadingDialog()

        // Index 1 is set to null before index 0 is read as the card to pay with.
        cardController.setCard(1, null)
        val card = cardController.getCard(0)
        card?.let {
            val payment = AddPayment()
            payment.installment = installment.count
            payment.methodId = method.method.id.toString()
            // A null or empty accountId leaves the payment's accountId unset.
            it.accountId?.takeIf{ !it.isNullOrEmpty() }?.also { payment.accountId = it }
            CartPaymentManager.getInstance().setPayment(payment, ServiceObserver.create<Cart>({
                view.dismissLoadingDialog()
                view.onFinishApplyCard(method, installment)
            }, { error ->
                view.dismissLoadingDialog()
                view.showError(error)
            }))
        } ?: run {
            view.dismissLoadingDialog()
            ExternalLog.e(javaClass.simpleName, "Can not apply card payment when card isn't selected")
        }
    }
}
