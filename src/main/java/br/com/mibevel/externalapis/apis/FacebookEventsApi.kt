package br.com.mibevel.externalapis.apis

import android.content.Context
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import com.facebook.appevents.AppEventsLogger

/**
 * Sends the app's events to Facebook under the store's Facebook app id.
 */
class FacebookEventsApi(context: Context, facebookId: String?) : ExternalApisInterface() {

    private val logger = AppEventsLogger.newLogger(context, facebookId)

    override fun sendOpenApp() {
        logger.logEvent("fb_mobile_activate_app")
    }
}
