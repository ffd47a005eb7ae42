/*
 * Defines the two sides of the promissory payment screen. The view also takes the loading-dialog
 * and error-handler interfaces, shows the cart footer and reacts to an accepted payment, while the
 * presenter loads the cart and submits the payment.
 */
package br.com.mibevel.checkout.presentation.promissoryCredit

import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

/**
 * This specifies the contract between the view and the presenter.
 */
interface PromissoryPaymentContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface {


        fun showFooter(cart: Cart)

        fun onApplySuccess()
    }

    interface Presenter {

        fun init()
        /**
         * A null option is allowed here.
         */
        fun applyPayment(paymentViewModel: PaymentOptionViewModel?)
    }

}
