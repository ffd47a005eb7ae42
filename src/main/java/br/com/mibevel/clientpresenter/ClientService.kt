package br.com.mibevel.clientpresenter

import android.os.SystemClock
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.LoginBody
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The client's account, as the backend keeps it.
 */
class ClientService private constructor() {

    /**
     * The backend checks e-mail and password and answers the client with its token. The token's
     * lifetime (cookieExpiresIn) counts from now, in seconds since boot as CookieUtils reads it.
     */
    fun login(body: LoginBody, callback: ClientCallback.ClientReturn) {
        Service.post("${MibevelServiceConfig.url}/client/login", body, ServiceCallback.create<ClientData>({
            it.currentSecond = SystemClock.elapsedRealtime() / 1000
            callback.returnSuccess(it)
        }, { callback.returnError(it) }))
    }

    companion object {
        @JvmField
        val instance = ClientService()

        @JvmStatic
        fun getInstance(): ClientService = instance
    }
}
