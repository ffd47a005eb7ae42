/*
 * Fetches the store preference and its theme from the backend with GET requests. Each result or
 * error goes to the matching ConfigurationCallback interface.
 */
package br.com.mibevel.configurationpresenter

import android.content.Context
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The store's configuration and theme, as the backend serves them.
 */
class ConfigurationService private constructor() {

    fun getStorePreference(callback: ConfigurationCallback.StorePreferenceReturn) {
        // The base URL is read on every call, so a change to MibevelServiceConfig.url applies to
        // the next request.
        Service.get("${MibevelServiceConfig.url}/storepreference", ServiceCallback.create<StorePreference>(
            { callback.returnSuccess(it) }, { callback.returnError(it) }))
    }

    fun getMibevelTheme(callback: ConfigurationCallback.MibevelThemeReturn) {
        Service.get("${MibevelServiceConfig.url}/storepreference/theme", ServiceCallback.create<MibevelTheme>(
            { callback.returnSuccess(it) }, { callback.returnError(it) }))
    }

    companion object {
        private val instance = ConfigurationService()

        @JvmStatic
        fun getInstance(context: Context): ConfigurationService = instance
    }
}
