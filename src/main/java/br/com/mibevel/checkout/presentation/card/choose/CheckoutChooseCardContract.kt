/*
 * Pairs the choose-card screen's View, which shows cards, installments, the security code field
 * and the footer price, with the Presenter that receives the user's choices. The presenter is
 * started through init with a payment option, a card position and whether installment selection is
 * disabled. applySelectedCard takes the entered code. The view gets the outcome through
 * onFinishApplySelectedCard or one of its error and dialog callbacks.
 */
package br.com.mibevel.checkout.presentation.card.choose

import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface CheckoutChooseCardContract {

    interface View: LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {
        fun openInstallmentOptions(options: List<Installment>, selected: Int)

        fun showCardList(cards: List<PaymentCardOptionViewModel>, selected: Int)

        fun fillCardCode(code: String?)
        fun configureCardCode(enabled: Boolean, mask: String, title: String?, icon: Boolean)

        fun showSelectedInstallment(installment: Installment?)
        fun setInstallmentOptionsVisibility(visible: Boolean)

        fun showRequireInstallmentSelection()
        fun showCreditCardDialogError()
        fun showCreditCardDialogSuccess()

        fun setFooterPrice(cart: Cart)

        fun startEditCard(option: PaymentOptionViewModel, paymentCardOptionViewModel: PaymentCardOptionViewModel, cardPosition: Int)

        fun startAddCard(option: PaymentOptionViewModel, cardPosition: Int)

        /**
         * installment is nullable, so implementations must cope with no installment being chosen.
         */
        fun onFinishApplySelectedCard(position: Int, method: PaymentMethodViewModel, installment: Installment?)

        fun closeDueToNotHavingCardOption()
    }

    interface Presenter {

        fun openInstallmentOptions()

        fun openAddCard()
        fun onStartAddCardResult(position: Int)
        /**
         * Same parameter shape as the adapter's editCardCall, as openRemoveCard matches its
         * removeCardCall.
         */
        fun openEditCard(paymentCardOptionViewModel: PaymentCardOptionViewModel, cardPosition: Int)
        fun openRemoveCard(accountId: String, cartId: String)

        fun selectCard(position: Int)

        fun selectInstallment(installment: Installment)

        fun applySelectedCard(code: String?)

        fun init(option: PaymentOptionViewModel, cardPosition: Int, disableInstallment: Boolean)
    }
}
