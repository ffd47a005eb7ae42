/*
 * Declares the checkout payment step. The presenter loads and reloads the options, applies or
 * removes a gift card and cashback, takes the chosen option and advances. The view shows the
 * options, footer and gift card state, opens the one-card, two-card, promissory, customer credit,
 * cashback, special gift card or sub-option screens, and raises the select-payment dialog or the
 * notice that a gift card paid the whole cart.
 */
package br.com.mibevel.checkout.presentation.payment

import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.base.CheckoutBaseContract
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface CheckoutPaymentContract {

    /**
     * Extends the loading, error, toast and checkout-step views, so the presenter can drive those
     * through this view too.
     */
    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface, CheckoutBaseContract.View {
        fun configureGiftCard(visible: Boolean, name: String?)
        fun showGiftCard(card: GiftCard?)
        fun hideCashbackValue()
        fun showPaymentOptions(options: List<PaymentOptionViewModel>)
        fun openOneCardSelection(option: PaymentOptionViewModel)
        fun openPromissoryPayment(option: PaymentOptionViewModel)
        fun openTwoCardsSelection(option: PaymentOptionViewModel)
        fun openChoosePaymentSubOptions(options: List<PaymentOptionViewModel>)
        fun openSpecialGiftCardSelection(gift: GiftCard)
        fun openCustomerCreditSelection(option: PaymentOptionViewModel)
        fun openCashbackSelection(cart: Cart)
        fun showSelectPaymentDialog()
        fun showGiftPaidAllCart(name: String?)
        fun setFooterInformation(cart: Cart)
    }

    interface Presenter {
        fun init()
        fun reinitialize()
        fun applyGiftCard(code: String?, inUse: Boolean)
        fun removeGiftCard()
        fun applyCashback(code: String, value: Float)
        fun removeCashback(code: String)
        fun selectOption(option: PaymentOptionViewModel)
        fun nextClick()
        fun onDestroyView()
    }
}
