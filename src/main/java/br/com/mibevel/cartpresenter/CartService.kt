package br.com.mibevel.cartpresenter

import android.net.Uri
import br.com.mibevel.provider.model.DigitalPaymentStatus
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightSimulation
import br.com.mibevel.provider.model.MessageCheckout
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.viewmodel.CheckoutTerms
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The cart's requests.
 */
class CartService private constructor() {

    /**
     * The freights that can deliver the items to the address's postal code.
     */
    fun simulateFreight(simulation: FreightSimulation, callback: CartCallback.FreightsReturn) {
        Service.post("${MibevelServiceConfig.url}/cart/freight/simulation", simulation,
            ServiceCallback.create<List<Freight>>(callback::returnSuccess, callback::returnError))
    }

    /**
     * The checkout's terms as the client ticked them (data kept, news, terms of use).
     */
    fun addCheckout(terms: CheckoutTerms, callback: CartCallback.CheckoutTermsReturn) {
        Service.post("${MibevelServiceConfig.url}/cart/checkoutterms", terms,
            ServiceCallback.create<MessageCheckout>(callback::returnSuccess, callback::returnError))
    }

    /**
     * Turns the session's cart into an order; the backend empties the cart.
     */
    fun placeOrder(callback: CartCallback.OrderReturn) {
        Service.post("${MibevelServiceConfig.url}/cart/placeorder", emptyMap<String, String>(),
            ServiceCallback.create<Order>(callback::returnSuccess, callback::returnError))
    }

    /**
     * The order again, with the bank slip of its payment.
     */
    fun generateBankSlip(order: Order, callback: CartCallback.OrderReturn) {
        Service.post("${MibevelServiceConfig.url}/order/${Uri.encode(order.orderId)}/bankslip", emptyMap<String, String>(),
            ServiceCallback.create<Order>(callback::returnSuccess, callback::returnError))
    }

    /**
     * Where a digital payment (type as Payment.PaymentType, 21 Pix) of the order stands.
     */
    fun returnDigitalPaymentStatus(transactionId: String?, paymentId: String?, callback: CartCallback.CartDigitalPaymentStatusReturn,
                                   sellerMerchantName: String?, type: Int, orderId: String?) {
        val query = Uri.Builder()
            .appendQueryParameter("transactionId", transactionId.orEmpty())
            .appendQueryParameter("paymentId", paymentId.orEmpty())
            .appendQueryParameter("sellerMerchantName", sellerMerchantName.orEmpty())
            .appendQueryParameter("type", type.toString())
            .appendQueryParameter("orderId", orderId.orEmpty())
            .build().encodedQuery
        Service.get("${MibevelServiceConfig.url}/payment/digital/status?$query",
            ServiceCallback.create<DigitalPaymentStatus>(callback::returnSuccess, callback::returnError))
    }

    companion object {
        private val instance = CartService()

        @JvmStatic
        fun getInstance() = instance
    }
}
