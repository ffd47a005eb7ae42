package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The client of the session's cart (SessionKey header).
 */
class CartClientManager private constructor() {

    /**
     * Set while a cart request runs whose answer may still hold another client than the logged
     * one (CartAutoClientHelper attaches it afterwards).
     */
    var isSkipClientValidation = false

    /** Attaches the client with this token or e-mail, or the blocked client that this PIN unlocks, to the cart. */
    fun addClient(client: AddClient, callback: ServiceObserver<Cart>?) {
        Service.post("${MibevelServiceConfig.url}/cart/client", client, CartRepository.instance.keep(callback))
    }

    /** The cart client's name, phone, documents and company. */
    fun setClientData(client: ClientData, callback: ServiceObserver<Cart>) {
        Service.post("${MibevelServiceConfig.url}/cart/client/data", client, CartRepository.instance.keep(callback))
    }

    companion object {
        @JvmField
        val instance = CartClientManager()

        @JvmStatic
        fun getInstance(): CartClientManager = instance
    }
}
