/*
 * Splits what the cart has left to pay between two cards and sends both as one payment request.
 * Cards come from the card controller by position and are matched by account id to the payment
 * manager's card options for the chosen option; prices and installments are held here in two-slot
 * arrays indexed by that position. init must run first, because option is lateinit and card()
 * reads it. Each change updates the arrays and then calls show, which repaints every field;
 * onApplyClick checks everything and posts the request through CartPaymentManager, reporting
 * success or the error to the view.
 */
package br.com.mibevel.checkout.presentation.card.select.two

import br.com.mibevel.cart.manager.CartPaymentManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.PaymentRequest
import br.com.mibevel.provider.utils.ServiceObserver
import kotlin.math.roundToInt

/**
 * The two cards are the card controller's positions 0 and 1; what one pays, the other pays the
 * rest of, so both add up to what the cart has left to pay.
 */
class CheckoutSelectTwoCardsPresenter(
    private val view: CheckoutSelectTwoCardsContract.View,
    private val paymentManager: CheckoutPaymentManager
) : CheckoutSelectTwoCardsContract.Presenter {

    private val cardController = CardController.getInstance()
    private lateinit var option: PaymentOptionViewModel
    /**
     * Amount per card in currency units, index 0 for the first card and 1 for the second; both
     * stay 0 until the first accepted changeCardPrice.
     */
    private val prices = floatArrayOf(0f, 0f)
    /**
     * Chosen installment per card; null until picked and cleared whenever the split changes, since
     * its total and value came from the old price.
     */
    private val installments = arrayOfNulls<Installment>(2)

    /**
     * Read on every access, so amount follows the repository's latest cart rather than the one
     * present at init.
     */
    private val cart: Cart? get() = CartRepository.instance.cart

    /** In cents, what the cards pay: the cart's total less its gift cards. */
    private val amount: Int get() = (cart?.totalizer?.totalOfMerchantSellerPayment ?: 0f).times(100).roundToInt()

    override fun init(option: PaymentOptionViewModel) {
        this.option = option
        cart?.let { view.setFooterInformation(it) }
        show()
    }

    /**
     * Null when the controller has no card at position, when there is no cart, or when no card
     * option carries that card's account id.
     */
    private fun card(position: Int): PaymentCardOptionViewModel? = cardController.getCard(position)?.let { card ->
        cart?.let { paymentManager.getPaymentCardOptions(it, option) }?.firstOrNull { it.card.accountId == card.accountId }
    }

    /**
     * Redraws both cards in full; price rows show once a card is chosen, and installment rows only
     * once that card also has a positive price.
     */
    private fun show() {
        val first = card(0)
        val second = card(1)
        view.setFirstCard(first, null)
        view.setSecondCard(second, null)
        view.setFirstCardPriceVisibility(first != null)
        view.setSecondCardPriceVisibility(second != null)
        view.setFirstCardPrice(prices[0])
        view.setSecondCardPrice(prices[1])
        view.setFirstCardInstallmentVisibility(first != null && prices[0] > 0)
        view.setSecondCardInstallmentVisibility(second != null && prices[1] > 0)
        view.setFirstCardInstallment(installments[0])
        view.setSecondCardInstallment(installments[1])
    }

    override fun onChangeCard() = show()

    /**
     * Works in whole cents: with amount 10000 (100.00) and price 30.004, cents is 3000, so the
     * edited card gets 30.0 and the other (10000 - 3000) / 100 = 70.0. A price that rounds to 0,
     * or to the whole amount or more, is refused, so each card always keeps a part above zero.
     */
    override fun changeCardPrice(position: Int, price: Float) {
        val cents = (price * 100).roundToInt()
        when {
            cents <= 0 -> view.showErrorCardPriceCanNotBeEqualToZero()
            cents >= amount -> view.showErrorCardPriceCanNotBeGreaterOrEqualTotalValue()
            else -> {
                prices[position] = cents / 100f
                prices[1 - position] = (amount - cents) / 100f
                // Both installments are cleared, not only the edited card's, because the other
                // card's price changed as well.
                installments.fill(null)
                view.onFinishChangePrice()
                show()
            }
        }
    }

    /**
     * The installment counts of the card's method, over the part the card pays.
     */
    private fun installmentsOf(position: Int): List<Installment> =
        card(position)?.method?.method?.availableInstallments.orEmpty().map {
            // Each row keeps the method's count but is priced over this card's part: 70.00 in 3
            // gives round(7000 / 3) / 100 = 23.33, so count times value may differ from total by a
            // cent.
            Installment().apply {
                count = it.count
                total = prices[position]
                value = ((prices[position] * 100 / it.count).roundToInt()) / 100f
            }
        }

    override fun openInstallmentOptions(position: Int) {
        val options = installmentsOf(position)
        // An empty list, from no card at position or a method with no available installments,
        // shows the require-installment message instead of the picker.
        if (options.isEmpty()) {
            view.showRequireInstallmentSelection(position)
        } else {
            // indexOfFirst gives -1 when no installment is chosen yet or its count is no longer
            // offered, so the picker opens with nothing checked.
            view.openInstallmentOptions(position, options, options.indexOfFirst { it.count == installments[position]?.count })
        }
    }

    override fun selectInstallment(cardPosition: Int, position: Int, installment: Installment) {
        installments[cardPosition] = installment
        show()
    }

    /**
     * Checks run in order and stop at the first failure; the last rechecks in cents that both
     * parts still sum to the current amount, which the cart may have changed since the split, and
     * reports a mismatch as the first price error.
     */
    override fun onApplyClick() {
        val first = card(0)
        val second = card(1)
        when {
            first == null -> return view.showErrorRequireFirstCard()
            second == null -> return view.showErrorRequireSecondCard()
            prices[0] <= 0f -> return view.showErrorRequireFirstCardPrice()
            prices[1] <= 0f -> return view.showErrorRequireSecondCardPrice()
            installments[0] == null -> return view.showErrorRequireFirstCardInstallment()
            installments[1] == null -> return view.showErrorRequireSecondCardInstallment()
            ((prices[0] + prices[1]) * 100).roundToInt() != amount -> return view.showErrorRequireFirstCardPrice()
        }
        val request = PaymentRequest().apply {
            // The non-null assertions hold because the when above returned on a null card or
            // installment; list order keeps index 0 for the first card.
            payments = listOf(first!!, second!!).mapIndexed { position, card ->
                AddPayment().apply {
                    methodId = card.method.method.id.toString()
                    installment = installments[position]!!.count
                    value = prices[position]
                    accountId = card.card.accountId
                }
            }.toMutableList()
            // Gift cards already on the cart's payment are sent along with the two card payments.
            giftCards = cart?.payment?.giftCards
        }
        view.showLoadingDialog()
        CartPaymentManager.getInstance().setPayment(request, ServiceObserver.create<Cart>({
            view.dismissLoadingDialog()
            view.onFinishApplySuccess()
        }, { error ->
            view.dismissLoadingDialog()
            view.showError(error)
        }))
    }
}
