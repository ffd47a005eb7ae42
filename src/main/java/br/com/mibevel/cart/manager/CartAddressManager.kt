package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The delivery of the session's cart (SessionKey header): its address and its freights.
 */
class CartAddressManager private constructor() {

    /** Makes the address the cart's delivery address. */
    fun addAddress(address: ClientAddress, callback: ServiceObserver<Cart>) {
        Service.post("${MibevelServiceConfig.url}/cart/address", address, CartRepository.instance.keep(callback))
    }

    /** Delivers the items of these skus by the freight, with its delivery window and receiver. */
    fun setFreight(skuIds: List<String?>, freight: Freight, callback: ServiceObserver<Cart>) {
        Service.post("${MibevelServiceConfig.url}/cart/freight", mapOf("SkuIds" to skuIds, "Freight" to freight), CartRepository.instance.keep(callback))
    }

    companion object {
        @JvmField
        val instance = CartAddressManager()

        @JvmStatic
        fun getInstance(): CartAddressManager = instance
    }
}
