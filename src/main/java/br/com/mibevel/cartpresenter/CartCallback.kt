/*
 * Groups four listener interfaces for cart requests. Each pairs a success method receiving the
 * parsed body with an error method receiving a MibevelError. CartService hands both methods to
 * ServiceCallback.create as method references.
 */
package br.com.mibevel.cartpresenter

import br.com.mibevel.provider.model.DigitalPaymentStatus
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.MessageCheckout
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order

/**
 * Callback interfaces for cart requests.
 */
class CartCallback {
    /**
     * Receives the freights a simulation returns for the items' postal code.
     */
    interface FreightsReturn {
        fun returnSuccess(freightServices: List<Freight>)
        fun returnError(error: MibevelError)
    }

    interface CheckoutTermsReturn {
        fun returnSuccess(result: MessageCheckout)
        fun returnError(error: MibevelError)
    }

    interface OrderReturn {
        fun returnSuccess(result: Order)
        fun returnError(error: MibevelError)
    }

    interface CartDigitalPaymentStatusReturn {
        fun returnSuccess(result: DigitalPaymentStatus)
        fun returnError(error: MibevelError)
    }
}
