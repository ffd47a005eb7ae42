package br.com.mibevel.client.presentation.address.utils

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.externalapis.ExternalApis

/**
 * Reports to the external APIs what the client does on the address screens.
 */
class ClientInformeActionsExternalApis {

    /** An address form opened while the kept cart has a delivery address: a change of address. */
    fun recoverCurrentAddress() {
        if (CartRepository.getInstance().cart?.shipping?.selectedAddress != null) ExternalApis.sendChangeAddress()
    }
}
