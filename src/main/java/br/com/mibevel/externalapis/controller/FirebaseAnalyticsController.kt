/*
 * Registers Firebase Analytics as an external API that is always enabled and asks for no
 * permissions. It logs an app-open event.
 */
package br.com.mibevel.externalapis.controller

import android.content.Context
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Firebase comes with the app's build rather than with the store's configuration, so it is always on.
 */
class FirebaseAnalyticsController : ExternalApisController {

    override fun isEnabled() = true

    override fun requirePermissions(): List<String> = emptyList()

    /**
     * Each call to create returns a new sender, whose analytics handle stays null until initialize
     * runs.
     */
    override fun create(): ExternalApisInterface = object : ExternalApisInterface() {
        private var analytics: FirebaseAnalytics? = null

        override fun initialize(context: Context) {
            analytics = FirebaseAnalytics.getInstance(context)
        }

        override fun sendOpenApp() {
            // Before initialize runs, analytics is null and this sends nothing.
            analytics?.logEvent(FirebaseAnalytics.Event.APP_OPEN, null)
        }
    }
}
