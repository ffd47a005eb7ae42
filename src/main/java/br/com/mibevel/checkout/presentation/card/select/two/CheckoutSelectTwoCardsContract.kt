/*
 * Declares the two sides of paying the cart with two cards. The presenter gets the chosen option
 * in init, then reacts to card changes, price edits, installment picks and the apply tap, and
 * answers through the view's setters, per-card error calls and finish callbacks. Cards are
 * addressed by position, 0 for the first and 1 for the second.
 */
package br.com.mibevel.checkout.presentation.card.select.two

import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

/**
 * Paying the cart with two cards: each card, the part of the total it pays and its installment.
 */
interface CheckoutSelectTwoCardsContract {

    /**
     * Extends the shared loading and error views, so the presenter can show the progress dialog
     * and request errors through this same view.
     */
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun setFooterInformation(cart: Cart)
        fun setFirstCard(model: PaymentCardOptionViewModel?, mask: String?)
        fun setSecondCard(model: PaymentCardOptionViewModel?, mask: String?)
        fun setFirstCardPriceVisibility(visible: Boolean)
        fun setSecondCardPriceVisibility(visible: Boolean)
        fun setFirstCardPrice(price: Float)
        fun setSecondCardPrice(price: Float)
        fun setFirstCardInstallmentVisibility(visible: Boolean)
        fun setSecondCardInstallmentVisibility(visible: Boolean)
        fun setFirstCardInstallment(installment: Installment?)
        fun setSecondCardInstallment(installment: Installment?)
        fun showErrorCardPriceCanNotBeGreaterOrEqualTotalValue()
        fun showErrorCardPriceCanNotBeEqualToZero()
        fun onFinishChangePrice()
        /**
         * cardPosition is 0 or 1; selected is the index in options of the installment already
         * chosen, or -1 when none matches, as the presenter computes it.
         */
        fun openInstallmentOptions(cardPosition: Int, options: List<Installment>, selected: Int)
        fun showRequireInstallmentSelection(position: Int)
        fun onFinishApplySuccess()
        fun showErrorRequireFirstCard()
        fun showErrorRequireSecondCard()
        fun showErrorRequireFirstCardPrice()
        fun showErrorRequireSecondCardPrice()
        fun showErrorRequireFirstCardInstallment()
        fun showErrorRequireSecondCardInstallment()
    }

    interface Presenter {
        fun init(option: PaymentOptionViewModel)
        fun onApplyClick()
        fun openInstallmentOptions(position: Int)
        fun onChangeCard()
        fun changeCardPrice(position: Int, price: Float)
        /**
         * cardPosition names the card and position the row picked in the installment list; the
         * presenter shown keeps only cardPosition and installment.
         */
        fun selectInstallment(cardPosition: Int, position: Int, installment: Installment)
    }
}
