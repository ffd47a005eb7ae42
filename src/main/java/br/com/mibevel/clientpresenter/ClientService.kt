package br.com.mibevel.clientpresenter

import android.content.Context
import android.net.Uri
import br.com.mibevel.provider.model.AddressPredictions
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.DTOGetOrders
import br.com.mibevel.provider.model.LoginBody
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.PlaceDetails
import br.com.mibevel.provider.model.RegisterClientBody
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.google.gson.Gson

/**
 * The client's account, as the backend keeps it.
 */
class ClientService private constructor() {

    private val url get() = MibevelServiceConfig.url

    /**
     * The backend checks e-mail and password and answers the client with its token. The token's
     * lifetime (cookieExpiresIn) counts from now, in wall-clock seconds as CookieUtils reads it.
     */
    fun login(body: LoginBody, callback: ClientCallback.ClientReturn) {
        Service.post("$url/client/login", body, loggedIn(callback))
    }

    /** The client's data as the backend keeps it, with the session (token and its lifetime) of the stored one. */
    fun getClient(client: ClientData, callback: ClientCallback.ClientReturn) {
        Service.post("$url/client/data", LoginBody().apply { token = client.token }, ServiceCallback.create<ClientData>({
            callback.returnSuccess(it.apply { token = client.token; cookieExpiresIn = client.cookieExpiresIn; currentSecond = client.currentSecond })
        }, { callback.returnError(it) }))
    }

    /** The body carries the client's token; the answer keeps the stored token's lifetime. */
    fun updateClientData(body: RegisterClientBody, callback: ClientCallback.ClientReturn) {
        Service.put("$url/client", Gson().toJson(body), ServiceCallback.create<ClientData>({
            callback.returnSuccess(it.apply { cookieExpiresIn = body.cookieExpiresIn; currentSecond = body.currentSecond })
        }, { callback.returnError(it) }))
    }

    /** Sends a new PIN to the client's e-mail; the answer is the message to show. */
    fun sendPin(body: LoginBody, callback: ServiceObserver<String>) {
        Service.post("$url/client/pin", body, ServiceCallback.create(callback))
    }

    fun sendPin(body: LoginBody, callback: ClientCallback.StringReturn) {
        Service.post("$url/client/pin", body, ServiceCallback.create<String>({ callback.returnSuccess(it) }, { callback.returnError(it) }))
    }

    /** Confirms a new client with the PIN and its first password, and logs it in. */
    fun validateClient(body: LoginBody, callback: ClientCallback.ClientReturn) {
        Service.post("$url/client/validate", body, loggedIn(callback))
    }

    /** Sets a new password with the PIN sent to the e-mail, and logs the client in. */
    fun forgetPassword(body: LoginBody, callback: ClientCallback.ClientReturn) {
        Service.post("$url/client/password/pin", body, loggedIn(callback))
    }

    /** Sends the e-mail with the link to reset the password. */
    fun resetPassword(email: String, callback: ServiceObserver<String>) {
        Service.post("$url/client/password/reset", LoginBody().apply { this.email = email }, ServiceCallback.create(callback))
    }

    /** Registers a client, still to be confirmed (ConfirmClientActivity). */
    fun registerNewClient(body: RegisterClientBody, callback: ClientCallback.ClientReturn) {
        Service.post("$url/client/register", body, ServiceCallback.create<ClientData>({ callback.returnSuccess(it) }, { callback.returnError(it) }))
    }

    fun getAddressFromCep(address: ClientAddress, callback: ClientCallback.ClientAddressReturn) {
        Service.get("$url/address/postalcode/${Uri.encode(address.postalCode.orEmpty())}", addressCallback(callback))
    }

    fun updateAddress(address: ClientAddress, callback: ClientCallback.ClientAddressReturn) {
        Service.put("$url/client/address", Gson().toJson(address), addressCallback(callback))
    }

    fun registerNewAddress(address: ClientAddress, callback: ClientCallback.ClientAddressReturn) {
        Service.post("$url/client/address", address, addressCallback(callback))
    }

    fun removeAddress(address: ClientAddress, callback: ServiceObserver<String>) {
        Service.post("$url/client/address/remove", address, ServiceCallback.create(callback))
    }

    fun getAddresses(client: ClientData, callback: ClientCallback.AddressesReturn) {
        Service.post("$url/client/addresses", LoginBody().apply { token = client.token },
            ServiceCallback.create<List<ClientAddress>>({ callback.returnSuccess(it) }, { callback.returnError(it) }))
    }

    fun getPredictions(input: String, callback: ClientCallback.ClientAddressPredictions) {
        Service.get("$url/address/predictions?input=${Uri.encode(input)}",
            ServiceCallback.create<AddressPredictions>({ callback.returnSuccess(it) }, { callback.returnError(it) }))
    }

    fun getPredictionDetails(placeId: String, callback: ClientCallback.ClientAddressPredictionsDetails) {
        Service.get("$url/address/place/${Uri.encode(placeId)}",
            ServiceCallback.create<PlaceDetails>({ callback.returnSuccess(it) }, { callback.returnError(it) }))
    }

    fun getOrders(body: DTOGetOrders, callback: ClientCallback.OrdersReturn) {
        Service.post("$url/client/orders", body, ServiceCallback.create<List<Order>>({ callback.returnSuccess(it) }, { callback.returnError(it) }))
    }

    private fun loggedIn(callback: ClientCallback.ClientReturn) = ServiceCallback.create<ClientData>({
        it.currentSecond = System.currentTimeMillis() / 1000
        callback.returnSuccess(it)
    }, { callback.returnError(it) })

    private fun addressCallback(callback: ClientCallback.ClientAddressReturn) =
        ServiceCallback.create<ClientAddress>({ callback.returnSuccess(it) }, { callback.returnError(it) })

    companion object {
        @JvmField
        val instance = ClientService()

        @JvmStatic
        fun getInstance(): ClientService = instance

        @JvmStatic
        fun getInstance(context: Context?): ClientService = instance
    }
}
