package br.com.mibevel.cartpresenter

import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.MibevelError

/**
 * Callback interfaces for cart requests.
 */
class CartCallback {
    interface FreightsReturn {
        fun returnSuccess(freightServices: List<Freight>)
        fun returnError(error: MibevelError)
    }
}
