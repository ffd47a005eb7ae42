package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The delivery address of the session's cart (SessionKey header).
 */
class CartAddressManager private constructor() {

    /** Makes the address the cart's delivery address. */
    fun addAddress(address: ClientAddress, callback: ServiceObserver<Cart>) {
        Service.post("${MibevelServiceConfig.url}/cart/address", address, ServiceCallback.create(callback))
    }

    companion object {
        @JvmField
        val instance = CartAddressManager()

        @JvmStatic
        fun getInstance(): CartAddressManager = instance
    }
}
