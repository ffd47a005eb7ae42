/*
 * Reads the current cart from the CartRepository singleton to fill the view's footer and to build
 * an AddPayment request for the promissory option. applyPayment picks an installment and copies
 * its value, count and deadlines into the request, together with the id of the first listed
 * method. It then sends the request through CartPaymentManager. Both methods do nothing when the
 * repository has no cart. The result arrives later through a ServiceObserver: success closes the
 * view and an error is shown by it.
 */
package br.com.mibevel.checkout.presentation.promissoryCredit

import br.com.mibevel.cart.manager.CartPaymentManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

class PromissoryPaymentPresenter(val view: PromissoryPaymentContract.View) : PromissoryPaymentContract.Presenter {

    override fun init() {
        CartRepository.getInstance().cart?.let {
            view.showFooter(it)
        }
    }

    override fun applyPayment(paymentViewModel: PaymentOptionViewModel?) {
        CartRepository.getInstance().cart?.let { cart ->

            var installment: Installment? = paymentViewModel?.method?.selectedInstallment

            // The installment is chosen in order: the selected one, then the first available one,
            // then a single installment built from the cart.
            if (installment == null) {
                installment = paymentViewModel?.method?.availableInstallments?.firstOrNull()

                if (installment == null) {
                    // Example: a cart total of 150.0 gives count 1, total 150.0 and value 150.0,
                    // while deadLines keeps whatever a new Installment holds.
                    installment = Installment()
                    installment.count = 1
                    installment.total = cart.total
                    installment.value = installment.total
                }
            }

            val addPayment = AddPayment()
            addPayment.value = installment.value
            // The id comes from the first entry of methods, not from method; if it is absent, the
            // let block ends before any request, so the view neither closes nor shows an error.
            val methodId = paymentViewModel?.methods?.firstOrNull()?.method?.id ?: return@let
            addPayment.methodId = methodId.toString()
            addPayment.installment = installment.count
            addPayment.deadLines = installment.deadLines
            // The view closes only when the cart accepts the payment; a refusal shows its error.
            CartPaymentManager.getInstance().setPayment(addPayment, object : ServiceObserver<Cart>(Cart::class.java) {
                override fun onSuccess(data: Cart) {
                    view.onApplySuccess()
                }

                override fun onError(error: MibevelError) {
                    view.showError(error)
                }
            })

        }
    }

}
