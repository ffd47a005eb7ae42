package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * The light start, for a restart of an app that has started before: the configuration and theme
 * kept by the last full start, no downloads.
 */
open class FastInitializedScreen : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StoreTheme.init(this)
        Cache().storePreference?.let { StoreConfig.updateConfig(it) }
        openApp(this, intent)
        finish()
    }

    companion object {
        /**
         * Opens the home screen, handing on the intent the app was opened with.
         */
        @JvmStatic
        fun openApp(activity: Activity, intent: Intent) {
            RedirectController.redirect(activity, ModuleName.HOME, intent)
        }
    }
}
