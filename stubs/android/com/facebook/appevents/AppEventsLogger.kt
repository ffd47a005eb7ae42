package com.facebook.appevents

import android.content.Context
import android.os.Bundle

/**
 * Stands in for the Facebook SDK's AppEventsLogger (facebook-core), whose start needs the app's
 * Facebook client token and Facebook's servers, which can't be had here: it keeps the events it is
 * given in memory.
 */
class AppEventsLogger private constructor(val applicationId: String?) {

    fun logEvent(eventName: String, parameters: Bundle? = null) {
        events += eventName to parameters
    }

    companion object {
        val events = mutableListOf<Pair<String, Bundle?>>()

        @JvmStatic
        fun newLogger(context: Context, applicationId: String?): AppEventsLogger = AppEventsLogger(applicationId)
    }
}
