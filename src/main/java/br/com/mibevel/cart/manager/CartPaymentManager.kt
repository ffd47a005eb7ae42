package br.com.mibevel.cart.manager

import android.net.Uri
import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.PaymentRequest
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The payment of the session's cart (SessionKey header): its payments, gift cards (vouchers,
 * cashback) and the client's saved cards.
 */
class CartPaymentManager private constructor() {

    /** Applies the gift card, or takes it off when it is not in use. */
    fun setGiftCard(giftCard: GiftCard, callback: ServiceObserver<Cart>) {
        Service.post("${MibevelServiceConfig.url}/cart/payment/giftcard", giftCard, CartRepository.instance.keep(callback))
    }

    /** The cart's payments, in place of the ones it had. */
    fun setPayment(request: PaymentRequest, callback: ServiceObserver<Cart>) {
        Service.post("${MibevelServiceConfig.url}/cart/payment", request, CartRepository.instance.keep(callback))
    }

    /** One payment for the whole cart, with the cart's gift cards. */
    fun setPayment(payment: AddPayment, callback: ServiceObserver<Cart>) {
        setPayment(PaymentRequest().apply {
            payments = mutableListOf(payment)
            giftCards = CartRepository.instance.cart?.payment?.giftCards
        }, callback)
    }

    /** Saves the card among the client's cards, which the cart then lists. */
    fun addCard(card: CreditCard, callback: ServiceObserver<Cart>) {
        Service.post("${MibevelServiceConfig.url}/cart/payment/cards", card, CartRepository.instance.keep(callback))
    }

    fun removeCard(accountId: String, callback: ServiceObserver<Cart>) {
        Service.delete("${MibevelServiceConfig.url}/cart/payment/cards/${Uri.encode(accountId)}", CartRepository.instance.keep(callback))
    }

    companion object {
        @JvmField
        val instance = CartPaymentManager()

        @JvmStatic
        fun getInstance(): CartPaymentManager = instance
    }
}
