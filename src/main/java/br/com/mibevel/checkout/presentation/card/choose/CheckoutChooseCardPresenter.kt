/*
 * Lets the client pick one of the saved cards that match the payment option, then writes it into
 * the card controller's slot. init loads the cart's matching cards and preselects the one already
 * in that slot, or the first; with no matching cards it sends the client to add one instead.
 * Selecting a card clears the security code and installment. Applying a card needs an installment
 * unless installments are disabled. Adding, editing and removing cards go through the view, and an
 * added card's result reloads the list and selects that card.
 */
package br.com.mibevel.checkout.presentation.card.choose

import br.com.mibevel.cart.manager.CartPaymentManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * The client's saved cards of the option's brands: one is chosen, with its security code and
 * installment, into the card controller's position.
 */
open class CheckoutChooseCardPresenter(
    open val view: CheckoutChooseCardContract.View,
    open val cardController: CardController
) : CheckoutChooseCardContract.Presenter {

    private lateinit var option: PaymentOptionViewModel
    /**
     * The card controller slot this choice fills; removal checks slots 0 and 1.
     */
    private var cardPosition = 0
    private var disableInstallment = false
    private var cards: List<PaymentCardOptionViewModel> = listOf()
    /**
     * -1 means no card is selected; it is reset before a reload so selectCard does not skip a
     * position equal to the old one.
     */
    private var selected = -1
    private var installment: Installment? = null

    override fun init(option: PaymentOptionViewModel, cardPosition: Int, disableInstallment: Boolean) {
        this.option = option
        this.cardPosition = cardPosition
        this.disableInstallment = disableInstallment
        view.setInstallmentOptionsVisibility(!disableInstallment)
        CartRepository.instance.cart?.let { view.setFooterPrice(it) }
        // The card already in this slot is preselected when it is among the saved cards.
        val chosen = cardController.getCard(cardPosition)?.accountId
        // Without a saved card the client adds one first.
        if (!loadCards { it.card.accountId == chosen }) view.startAddCard(option, cardPosition)
    }

    /**
     * Shows the cards and selects the first that matches; false when there are none.
     */
    private fun loadCards(match: (PaymentCardOptionViewModel) -> Boolean): Boolean {
        cards = CartRepository.instance.cart?.let { CheckoutPaymentManager.getInstance().getPaymentCardOptions(it, option) }.orEmpty()
        if (cards.isEmpty()) return false
        // With no match indexOfFirst gives -1, which is raised to 0, the first card.
        val position = cards.indexOfFirst(match).coerceAtLeast(0)
        view.showCardList(cards, position)
        selectCard(position)
        return true
    }

    override fun selectCard(position: Int) {
        // Reselecting the current card keeps its code and installment; positions outside the list
        // are ignored.
        if (position == selected || position !in cards.indices) return
        selected = position
        // An installment belongs to the previous card's brand, so it is dropped along with the
        // code.
        installment = null
        view.configureCardCode(true, "###", null, true)
        view.fillCardCode(null)
        view.showSelectedInstallment(null)
    }

    override fun openInstallmentOptions() {
        // Installments come from the selected card's brand method; the current one is found again
        // by its count, -1 when none is chosen.
        val installments = cards.getOrNull(selected)?.method?.method?.availableInstallments.orEmpty()
        if (installments.isEmpty()) {
            view.showRequireInstallmentSelection()
        } else {
            view.openInstallmentOptions(installments, installments.indexOfFirst { it.count == installment?.count })
        }
    }

    override fun selectInstallment(installment: Installment) {
        this.installment = installment
        view.showSelectedInstallment(installment)
    }

    override fun applySelectedCard(code: String?) {
        val card = cards.getOrNull(selected) ?: return
        // With installments disabled the view receives a null installment.
        if (!disableInstallment && installment == null) {
            view.showRequireInstallmentSelection()
            return
        }
        cardController.setCard(cardPosition, card.card)
        view.onFinishApplySelectedCard(cardPosition, card.method, installment)
    }

    override fun openAddCard() {
        view.startAddCard(option, cardPosition)
    }

    /**
     * position is the new card's among the cart's cards; -1 when none was added.
     */
    override fun onStartAddCardResult(position: Int) {
        // A position of -1, or one outside the cart's cards, gives null, and the previously
        // selected card is kept instead.
        val added = CartRepository.instance.cart?.payment?.creditCards?.getOrNull(position)?.accountId
        val current = cards.getOrNull(selected)?.card?.accountId
        selected = -1
        // Without any matching card left the screen is closed.
        if (!loadCards { it.card.accountId == (added ?: current) }) view.closeDueToNotHavingCardOption()
    }

    override fun openEditCard(paymentCardOptionViewModel: PaymentCardOptionViewModel, cardPosition: Int) {
        view.startEditCard(option, paymentCardOptionViewModel, cardPosition)
    }

    override fun openRemoveCard(accountId: String, cartId: String) {
        view.showLoadingDialog()
        CartPaymentManager.getInstance().removeCard(accountId, ServiceObserver.create<Cart>({
            view.dismissLoadingDialog()
            (0..1).filter { cardController.getCard(it)?.accountId == accountId }.forEach { cardController.setCard(it, null) }
            view.showCreditCardDialogSuccess()
        }, {
            view.dismissLoadingDialog()
            view.showCreditCardDialogError()
        }))
    }
}
