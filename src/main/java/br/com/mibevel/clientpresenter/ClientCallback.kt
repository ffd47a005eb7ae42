/*
 * Groups the callbacks that ClientService passes its results to, one interface per result type.
 * Each has a success method with the parsed result and an error method that receives a
 * MibevelError.
 */
package br.com.mibevel.clientpresenter

import br.com.mibevel.provider.model.AddressPredictions
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.PlaceDetails

interface ClientCallback {

    /**
     * Used by login, getClient, updateClientData, validateClient, forgetPassword and
     * registerNewClient; after login, validation or a password reset, the result's currentSecond
     * is set from the device clock in seconds.
     */
    interface ClientReturn {
        fun returnSuccess(result: ClientData)
        fun returnError(error: MibevelError)
    }

    /**
     * Only the sendPin overload that takes this interface uses it; resetPassword and the other
     * sendPin take a ServiceObserver instead.
     */
    interface StringReturn {
        fun returnSuccess(result: String)
        fun returnError(error: MibevelError)
    }

    interface ClientAddressReturn {
        fun returnSuccess(result: ClientAddress)
        fun returnError(error: MibevelError)
    }

    interface AddressesReturn {
        fun returnSuccess(result: List<ClientAddress>)
        fun returnError(error: MibevelError)
    }

    interface ClientAddressPredictions {
        fun returnSuccess(result: AddressPredictions)
        fun returnError(error: MibevelError)
    }

    interface ClientAddressPredictionsDetails {
        fun returnSuccess(result: PlaceDetails)
        fun returnError(error: MibevelError)
    }

    interface OrdersReturn {
        fun returnSuccess(result: List<Order>)
        fun returnError(error: MibevelError)
    }
}
