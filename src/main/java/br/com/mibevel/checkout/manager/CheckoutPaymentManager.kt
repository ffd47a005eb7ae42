/*
 * Turns a cart's payment data into view models for the checkout's payment screens. It builds an
 * option per payment type, a sub-option per method, saved cards per option, and single entries for
 * a special gift card and cashback. It also maps card brands to icons, backgrounds and colors. It
 * keeps no state: each call reads the cart it is given, and resources resolve against the
 * application context.
 */
package br.com.mibevel.checkout.manager

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import br.com.mibevel.base.R
import br.com.mibevel.base.cashback.CashbackHelper
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.Payment
import br.com.mibevel.service.MibevelApplication

/**
 * The checkout's payment rules.
 */
class CheckoutPaymentManager {

    /**
     * True when the cart needs no payment or its selected payment methods are chosen.
     */
    fun isCartWithCompletePayment(cart: Cart): Boolean =
        cart.payment.isFree || !cart.payment.selectedPaymentMethods.isNullOrEmpty()

    /**
     * The cart's payment types as options, in the store's order; an option is selected when the
     * cart pays with one of its methods (a card option, with its card count). A promissory carries
     * its method, whose installments its screen pays by.
     */
    fun getPaymentOptions(cart: Cart): List<PaymentOptionViewModel> {
        // Selection is matched by method id across all of the cart's selected methods, whatever
        // type they belong to.
        val selected = cart.payment.selectedPaymentMethods.orEmpty()
        return cart.payment.availablePaymentMethodsList.orEmpty().map { list ->
            val methods = list.paymentMethods.orEmpty()
            // requireCard counts the cards the type pays with: 1 for single credit or debit, 2 for
            // the two-card types, 0 for everything else.
            val requireCard = when (list.type) {
                Payment.PaymentType.CreditCard, Payment.PaymentType.DebitCard -> 1
                Payment.PaymentType.TwoCreditCard, Payment.PaymentType.TwoDebitCard -> 2
                else -> 0
            }
            // Selected needs a selected method from this list and, for card types, exactly
            // requireCard selected methods. For example, a two-credit-card option with one
            // selected method stays unselected. A method without a name is labelled by its brand.
            PaymentOptionViewModel(
                list.name.orEmpty(), list.type,
                methods.map { PaymentMethodViewModel(it.name ?: methodName(it.brand, list.name.orEmpty()), it) },
                requireCard,
                selected.any { s -> methods.any { it.id == s.id } } && (requireCard == 0 || selected.size == requireCard),
                methods.firstOrNull()?.takeIf { list.type == Payment.PaymentType.promissory }
            )
        }
    }

    /**
     * Each method of the option as an option of its own, which applies that method.
     */
    fun getPaymentSubOptions(cart: Cart, option: PaymentOptionViewModel): List<PaymentOptionViewModel> {
        // Sub-options share the parent's type and card count, and each is selected when a selected
        // method has its id.
        val selected = cart.payment.selectedPaymentMethods.orEmpty()
        return option.methods.map { method ->
            PaymentOptionViewModel(method.name, option.type, listOf(method), option.requireCard,
                selected.any { it.id == method.method.id }, method.method)
        }
    }

    fun getPaymentOptionBySpecialGiftCard(cart: Cart): PaymentOptionViewModel? =
        cart.payment.specialGiftCards?.firstOrNull()?.let {
            // Only the first special gift card is offered, labelled by its provider or else its
            // redemption code, and selected while it is in use.
            PaymentOptionViewModel(it.provider ?: it.redemptionCode.orEmpty(), Payment.PaymentType.GiftCardProvider, isSelected = it.isInUse)
        }

    fun getPaymentCashback(): PaymentOptionViewModel =
        PaymentOptionViewModel(CashbackHelper.getPaymentTitle(), Payment.PaymentType.Cashback)

    /**
     * The client's saved cards of the option's brands, each with its brand's method.
     */
    fun getPaymentCardOptions(cart: Cart, option: PaymentOptionViewModel): List<PaymentCardOptionViewModel> =
        cart.payment.creditCards.orEmpty().mapNotNull { card ->
            option.methods.firstOrNull { it.method.brand == card.brand }?.let { PaymentCardOptionViewModel(card, CARD_MASK, it) }
        }

    /**
     * Brands other than VISA and MASTERCARD fall back to a generic icon, as in the background and
     * color lookups below.
     */
    fun getBrandCardIcon(brand: Int): Drawable? = drawable(when (brand) {
        CreditCard.Brand.VISA -> R.drawable.ic_card_brand_visa
        CreditCard.Brand.MASTERCARD -> R.drawable.ic_card_brand_mastercard
        else -> R.drawable.ic_debit_card_gray
    })

    fun getBrandCardBackground(brand: Int): Drawable? = drawable(when (brand) {
        CreditCard.Brand.VISA -> R.drawable.bg_credit_card_visa
        CreditCard.Brand.MASTERCARD -> R.drawable.bg_credit_card_mastercard
        else -> R.drawable.bg_credit_card_default
    })

    fun getBrandCardBackgroundColor(brand: Int): Int = ContextCompat.getColor(MibevelApplication.getInstance(), when (brand) {
        CreditCard.Brand.VISA -> R.color.checkout_credit_card_color_visa
        CreditCard.Brand.MASTERCARD -> R.color.checkout_credit_card_color_mastercard
        else -> R.color.checkout_credit_card_color_default
    })

    /**
     * The drawable resolves against the application context, so it can be called without a screen.
     */
    private fun drawable(id: Int): Drawable? = ContextCompat.getDrawable(MibevelApplication.getInstance(), id)

    /**
     * Uses the brand's name, or the option's name when the brand name is empty.
     */
    private fun methodName(brand: Int, name: String): String = CreditCard.Brand.getBrandName(brand).ifEmpty { name }

    companion object {
        /**
         * The mask is handed with each saved card to PaymentCardOptionViewModel.
         */
        const val CARD_MASK = "#### #### #### ####"

        @JvmField
        val instance = CheckoutPaymentManager()

        @JvmStatic
        fun getInstance(): CheckoutPaymentManager = instance
    }
}
