package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

/**
 * Stands in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry
 * reached here serves: it keeps the events it is given in memory.
 */
class FirebaseAnalytics private constructor() {

    val events = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    object Event {
        const val APP_OPEN = "app_open"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
