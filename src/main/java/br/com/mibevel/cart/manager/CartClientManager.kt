package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The client of the session's cart (SessionKey header).
 */
class CartClientManager private constructor() {

    /** Attaches the client with this token, or the blocked client that this PIN unlocks, to the cart. */
    fun addClient(client: AddClient, callback: ServiceObserver<Cart>) {
        Service.post("${MibevelServiceConfig.url}/cart/client", client, ServiceCallback.create(callback))
    }

    companion object {
        @JvmField
        val instance = CartClientManager()

        @JvmStatic
        fun getInstance(): CartClientManager = instance
    }
}
