/*
 * Runs the checkout payment step: it reads the cart from CartRepository, builds the payment option
 * list through CheckoutPaymentManager and hands it to the view, then routes the user's choice of
 * option to a screen or to a server call. Gift card, cashback and payment changes all go through
 * CartPaymentManager, and each success ends the same way: dismiss loading, show cart messages,
 * rebuild the screen with fillScreen and refresh the checkout step. fillScreen sets the customer
 * credit flags that nextClick reads later, and may start the cashback coroutine that onDestroyView
 * cancels. The last reported option name lives in the companion, so every presenter instance
 * shares it.
 */
package br.com.mibevel.checkout.presentation.payment

import android.util.Log

import br.com.mibevel.cart.manager.CartPaymentManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartConsumeMessages
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.cashback.CheckoutCashbackHelper
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.externalapis.models.ProductItem
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Payment
import br.com.mibevel.provider.model.PaymentMethod
import br.com.mibevel.provider.model.PaymentRequest
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CheckoutPaymentPresenter(internal val view: CheckoutPaymentContract.View,
                               private val paymentManager: CheckoutPaymentManager): CheckoutPaymentContract.Presenter {

    companion object {
        /**
         * Shared by all presenter instances. It holds the name of the last option reported by
         * sendAddPaymentEvent, so the same option is not reported twice even after a new presenter
         * is created.
         */
        private var selectedOptionName: String? = null
    }

    /**
     * Reset on each fillScreen. It is true when a selected CustomerCredit option exists. Together
     * with the next flag, it makes nextClick show the select payment dialog.
     */
    private var hasInstallmentCustomerCredit: Boolean = false
    /**
     * True when the last selected CustomerCredit option seen in fillScreen had no first card in
     * CardController.
     */
    private var notInformedInstallmentCustomerCredit: Boolean = false
    /**
     * Only one cashback check is kept. fillScreen cancels the old job before starting a new one,
     * and onDestroyView cancels it too.
     */
    private var cashbackJob: Job? = null
    /**
     * Re-read from StoreConfig on every access. When the cashback config or its provider key is
     * absent, it falls back to an empty string.
     */
    private val providerCashback: String
        get() = StoreConfig.getJsonObject(ConfigurationEnum.cashback)?.get("provider")?.asString ?: ""

    /**
     * Read once per presenter, on first use. It is true unless the store config disables gift
     * cards.
     */
    private val hasGiftCard: Boolean by lazy {
        !StoreConfig.getBoolean(ConfigurationEnum.disableGiftCard)
    }

    /**
     * The lazy delegate delays the read until first access, after GIFT_CARD (declared below) has
     * been initialized.
     */
    internal val giftCardName: String by lazy {
        GIFT_CARD
    }

    private val GIFT_CARD = "CUPOM DE DESCONTO"

    /**
     * Gift card setup runs before the first fillScreen, so a free cart's configureGiftCard(false,
     * null) in fillScreen overrides it.
     */
    override fun init() {
        view.configureGiftCard(hasGiftCard, giftCardName)
        reinitialize()
    }

    /**
     * Does nothing when the repository holds no cart.
     */
    override fun reinitialize() {
        CartRepository.instance.cart?.let { cart ->
            fillScreen(cart)

            view.updateCheckoutStep()
        }
    }

    /**
     * Sends the code and in-use flag as a GiftCard. The returned cart is then rebuilt on screen.
     */
    override fun applyGiftCard(code: String?, inUse: Boolean) {
        view.showLoadingDialog()

        val giftCard = GiftCard()
        giftCard.redemptionCode = code
        giftCard.isInUse = inUse

        CartPaymentManager.instance.setGiftCard(giftCard, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                view.dismissLoadingDialog()
                CartConsumeMessages(view, result)
                fillScreen(result)

                view.updateCheckoutStep()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    override fun removeGiftCard() {
        // Removal goes through the same request, with an empty code and the in-use flag false.
        applyGiftCard("", false)
    }

    override fun applyCashback(code: String, value: Float) {
        fetchCashback(code, value, true)
    }

    override fun removeCashback(code: String) {
        // A null value reaches fetchCashback, which sends it as 0f with the in-use flag false.
        fetchCashback(code, null, false)
    }

    override fun selectOption(option: PaymentOptionViewModel) {

        // A direct method wins over the type checks, but for type 18 (whose method its screen
        // reads). Type 18 is checked before the card requirements.
        if (option.method != null && option.type != Payment.PaymentType.promissory) {
            selectSimplePayment(option.method!!)
        } else if (option.type == Payment.PaymentType.promissory) {
            view.openPromissoryPayment(option)
        } else if (option.requireCard == 1) {
            view.openOneCardSelection(option)
        } else if (option.requireCard >= 2) {
            view.openTwoCardsSelection(option)
        } else {
            // With no cart in the repository, the selection is ignored.
            CartRepository.instance.cart?.let { cart ->
                if (option.type == Payment.PaymentType.GiftCardProvider) {
                    val specialGiftCard = cart.payment?.specialGiftCards?.firstOrNull()

                    if (specialGiftCard == null) {
                        ExternalLog.e(javaClass.simpleName, "Trying to select Special Gift Card, but there is no Special Gift Card")
                        return
                    }

                    view.openSpecialGiftCardSelection(specialGiftCard)
                } else if (option.type == Payment.PaymentType.CustomerCredit) {
                    view.openCustomerCreditSelection(option)
                } else if (option.type == Payment.PaymentType.Cashback) {
                    view.openCashbackSelection(cart)
                } else {
                    val methods = option.methods

                    // An option with no methods shows a generic error. One method is selected
                    // directly, and several open a sub-option list.
                    if (methods.isEmpty()) {
                        view.showError(MibevelError())

                        ExternalLog.e(javaClass.simpleName, "Payment type does not have options. CartId='${cart.id}'. PaymentType=${option.type}")
                    } else if (methods.size == 1) {
                        selectSimplePayment(methods.first().method)
                    } else {
                        view.openChoosePaymentSubOptions(CheckoutPaymentManager.instance.getPaymentSubOptions(cart, option))
                    }
                }
            }
        }
    }

    /**
     * Reports each non-null available gift item in the cart. With the flag set, it also reports
     * the whole cart total as paid under the GIFT_CARD name, with 1 as both method id and
     * installment count.
     */
    fun sendExternalApisEvent(isGiftPaidAllCart: Boolean = false) {
        CartRepository.instance.cart?.let { cart ->
            cart.gifts?.forEach {
                it.availableItems.forEach { availableItem ->
                    if (availableItem != null) {
                        ExternalApis.sendAddGiftCard(availableItem.skuId, availableItem.sellerId, availableItem.name, availableItem.skuName, false, null)
                    }
                }
            }

            if(isGiftPaidAllCart) {
                ExternalApis.sendSetPaymentMethod(GIFT_CARD, cart.total, 1, 1, cart.items.map {
                    ProductItem(it.id, it.name)
                })
            }
        }
    }

    // The cashback check started by the list stops with the screen's view; init starts it again.
    override fun onDestroyView() {
        cashbackJob?.cancel()
    }

    /**
     * The gift event is sent before any check, so it goes out even when the step does not advance.
     */
    override fun nextClick() {
        CartRepository.instance.cart?.let { cart ->
            sendExternalApisEvent()

            if(hasInstallmentCustomerCredit && notInformedInstallmentCustomerCredit) {
                view.showSelectPaymentDialog()
            } else {
                if (isPaymentSelected(cart)) {
                    sendAddPaymentEvent()
                    view.goToNextStep()
                } else {
                    view.showSelectPaymentDialog()
                }
            }
        }
    }

    /**
     * True only when a card from the cashback provider is in use and has a positive value. A null
     * gift card list gives false.
     */
    private fun hasCashback(cart: Cart): Boolean =
        cart.payment.giftCards?.any {
            it.provider == providerCashback && it.isInUse && it.value > 0f
        } ?: false

    internal fun fillScreen(cart: Cart) {
        if (hasGiftCard) {
            // Shows the first gift card that is not from the cashback provider, or null when there
            // is none.
            view.showGiftCard(cart.payment?.giftCards?.filter { it.provider != providerCashback }?.firstOrNull())
            if (cart.payment?.isFree == true) {
                view.configureGiftCard(false, null)
            }
        }

        val options = CheckoutPaymentManager.instance.getPaymentOptions(cart).toMutableList()

        // The flags are cleared first so that values from a previous cart do not linger. The loop
        // unselects a customer credit option locally when no card is stored.
        notInformedInstallmentCustomerCredit = false
        hasInstallmentCustomerCredit = false
        for(option in options) {
            if (option.type == Payment.PaymentType.CustomerCredit && option.isSelected) {
                if (CardController.getInstance().firstCard == null) {
                    option.isSelected = false
                    notInformedInstallmentCustomerCredit = true
                }
                else {
                    notInformedInstallmentCustomerCredit = false
                }

                hasInstallmentCustomerCredit = true
            }
        }

        // The special gift card option is appended after the customer credit loop, so that loop
        // never checks it.
        val giftCard = CheckoutPaymentManager.instance.getPaymentOptionBySpecialGiftCard(cart)
        if (giftCard != null)
            options.add(giftCard)

        // With cashback configured, the list is shown only after the async balance check, on the
        // main thread. Cancelling the older job keeps a slower earlier check from showing a stale
        // list over a newer one.
        if (StoreConfig.getObjectAny(ConfigurationEnum.cashback) != null) {
            cashbackJob?.cancel()
            cashbackJob = CoroutineScope(Dispatchers.Main).launch {
                if (hasCashbackBalance(cart)) {
                    val paymentCashback = CheckoutPaymentManager.instance.getPaymentCashback()
                    // The cashback option is appended last and appears selected only when
                    // hasCashback finds an in-use card with a positive value.
                    paymentCashback.isSelected = hasCashback(cart)
                    options.add(paymentCashback)
                }

                view.showPaymentOptions(options)
                view.setFooterInformation(cart)
            }
        } else {
            view.showPaymentOptions(options)
            view.setFooterInformation(cart)
        }

    }

    /**
     * True only when the merchant seller payment total is exactly 0f.
     */
    internal fun isPaidWithGiftCard(cart: Cart): Boolean =  cart.totalizer.totalOfMerchantSellerPayment == 0f

    private fun isPaymentSelected(cart: Cart): Boolean = paymentManager.isCartWithCompletePayment(cart)

    /**
     * When the method is already among the cart's selected methods, no request is sent. The
     * presenter only tries to advance.
     */
    private fun selectSimplePayment(method: PaymentMethod) {
        val cart = CartRepository.instance.cart

        // If this payment is already selected, only go on to the next step
        cart?.payment?.selectedPaymentMethods?.forEach {
            if (it.id == method.id) {
                goToNextStepIfValidPayment()
                return
            }
        }

        // Falls back from the chosen installment to the first available one, then to a single
        // installment covering the cart total. For example, a total of 150.0 gives count 1, total
        // 150.0 and value 150.0, or 0f when there is no cart.
        val installment = method.selectedInstallment ?: method.availableInstallments?.firstOrNull() ?: Installment().apply {
            count = 1
            total = cart?.total ?: 0f
            value = total
        }

        // The cart's current gift cards are resent along with the single payment.
        val paymentRequest = PaymentRequest().apply {
            payments = mutableListOf(AddPayment().apply {
                methodId = method.id.toString()
                this.installment = installment.count
                this.value = installment.value
            })

            giftCards = cart?.payment?.giftCards
        }

        view.showLoadingDialog()
        CartPaymentManager.instance.setPayment(paymentRequest, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                view.dismissLoadingDialog()
                CartConsumeMessages(view, result)
                fillScreen(result)

                view.updateCheckoutStep()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    /**
     * Does nothing when there is no cart or the payment is incomplete.
     */
    internal fun goToNextStepIfValidPayment() {
        val cart = CartRepository.instance.cart ?: return

        if (isPaymentSelected(cart)) {
            sendAddPaymentEvent()
            view.goToNextStep()
        }
    }

    /**
     * Reports the selected payment options for analytics. It returns early when there is no cart
     * or no selected methods.
     */
    private fun sendAddPaymentEvent() {
        val cart = CartRepository.instance.cart ?: return

        val mutablePaymentOptions = CheckoutPaymentManager.instance.getPaymentOptions(cart).toMutableList()
        val selectedPaymentMethods = cart.payment.selectedPaymentMethods ?: return

        // Takes the highest installment count among the selected methods, with a floor of 1. For
        // example, counts 3 and 6 give 6, and methods without a selected installment leave it at
        // 1.
        var instance = 1
        selectedPaymentMethods.forEach {
            it.selectedInstallment?.count?.let { count ->
                if (count > instance)
                    instance = count
            }
        }

        for (paymentOptionViewModel in mutablePaymentOptions) {
            if(paymentOptionViewModel.isSelected) {
                if(paymentOptionViewModel.name != selectedOptionName) {
                    // The reported total is the first installment total of the option's first
                    // method, or 0f when there is none.
                    val totalValue = paymentOptionViewModel.methods.firstOrNull()?.method?.availableInstallments?.firstOrNull()?.total ?: 0f

                    // The event is sent only when available installments exist. It uses the first
                    // method's id, or 0 when there is none.
                    paymentOptionViewModel.methods.firstOrNull()?.method?.availableInstallments?.let {
                        ExternalApis.sendSetPaymentMethod(paymentOptionViewModel.name.uppercase(), totalValue,
                                paymentOptionViewModel.methods[0]?.method?.id ?: 0, instance, cart.items.map { item ->
                            ProductItem(item.id, item.name)
                        })
                    }

                    // Updated even when no event was sent, so that option is skipped until another
                    // name is reported.
                    selectedOptionName = paymentOptionViewModel.name

                    paymentOptionViewModel.method?.id
                }
            }
        }
    }

    /**
     * Shows a loading dialog, and the finally block always dismisses it. A cashback gift card
     * already on the cart counts as balance. Otherwise the API is queried with the client
     * document. A null cart or document gives false.
     */
    private suspend fun hasCashbackBalance(cart: Cart?): Boolean {
        val document =  ClientUtils.get()?.document
        val cashbackApi = CheckoutCashbackHelper.getCashbackApi()

        var returnCashback = false

        view.showLoadingDialog()

        try {
            cart?.let {
                if (hasGiftCardCashback(it)) {
                    returnCashback = true
                } else {
                    document?.run {
                        val data = cashbackApi.getCashback(this)
                        // A missing body throws, so the catch shows an error and the result stays
                        // false.
                        val body = data.body() ?: throw Exception()
                        returnCashback = body.balanceInCents > 0
                    }
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown, so a cancelled check from onDestroyView or a newer
            // fillScreen ends without an error dialog.
            if (e is CancellationException) throw e
            Log.d("Error Cashback", e.message.toString())
            view.showError(MibevelError(-1))
        } finally {
            view.dismissLoadingDialog()
        }

        return returnCashback
    }

    /**
     * Matches any card from the cashback provider, whatever its in-use flag or value, unlike
     * hasCashback.
     */
    private fun hasGiftCardCashback(cart: Cart) : Boolean {
        return cart.payment.giftCards?.any { giftCard -> giftCard.provider == this.providerCashback } ?: false
    }


    /**
     * The code becomes the gift card id. The redemption code and provider come from the cashback
     * config, with empty strings when they are absent, and the card is marked special.
     */
    private fun fetchCashback(code: String, value: Float?, isInUse: Boolean) {
        val cashbackObject = StoreConfig.getJsonObject(ConfigurationEnum.cashback)
        val provider = cashbackObject?.get("provider")?.asString ?: ""
        val redemptionCode = cashbackObject?.get("redemptionCode")?.asString ?: ""

        val giftCard = GiftCard()
        giftCard.id = code
        giftCard.redemptionCode = redemptionCode
        giftCard.specialCard = true
        giftCard.isInUse = isInUse
        giftCard.value = value ?: 0f
        giftCard.provider = provider

        view.showLoadingDialog()

        CartPaymentManager.instance.setGiftCard(giftCard, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                view.dismissLoadingDialog()
                CartConsumeMessages(view, result)
                fillScreen(result)
                view.updateCheckoutStep()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    /**
     * Built on first access and then reused. It handles results the same way as the inline
     * observers above.
     */
    internal val defaultCartReturn: ServiceObserver<Cart> by lazy {
        object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                this@CheckoutPaymentPresenter.view.dismissLoadingDialog()
                CartConsumeMessages(this@CheckoutPaymentPresenter.view, result)
                fillScreen(result)
                this@CheckoutPaymentPresenter.view.updateCheckoutStep()
            }

            override fun onError(error: MibevelError) {
                this@CheckoutPaymentPresenter.view.dismissLoadingDialog()
                this@CheckoutPaymentPresenter.view.showError(error)
            }
        }
    }
}
