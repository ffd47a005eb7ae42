package br.com.mibevel.cartpresenter

import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightSimulation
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

    companion object {
        private val instance = CartService()

        @JvmStatic
        fun getInstance() = instance
    }
}
