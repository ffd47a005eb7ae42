/*
 * Callbacks for ConfigurationService: one receives the store preference, the other the theme, and
 * both receive a MibevelError on failure.
 */
package br.com.mibevel.configurationpresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.StorePreference

interface ConfigurationCallback {

    interface StorePreferenceReturn {
        fun returnSuccess(result: StorePreference)
        fun returnError(error: MibevelError)
    }

    interface MibevelThemeReturn {
        fun returnSuccess(result: MibevelTheme)
        fun returnError(error: MibevelError)
    }
}
