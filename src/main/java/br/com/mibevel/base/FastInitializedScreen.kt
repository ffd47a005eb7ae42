package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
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
         * Opens the home screen, handing on the intent the app was opened with; or, in a store that
         * chooses its store by postal code, the postal code's screen while no store is chosen.
         */
        @JvmStatic
        fun openApp(activity: Activity, intent: Intent) {
            val sellerWhiteLabel = SellerWhiteLabelManager.getInstance()
            if (sellerWhiteLabel.hasSellerWhiteLabel() && !sellerWhiteLabel.isCheckSellerWhiteLabel())
                activity.startActivity(Intent(activity, SellerWhiteLabelActivity::class.java))
            else RedirectController.redirect(activity, ModuleName.HOME, intent)
        }
    }
}
