/*
 * Keeps the accepted terms version in shared preferences and decides whether the terms must be
 * shown again by checking it against the version in stored configuration. The value written here
 * is the one requiresTerms later reads, through preferences obtained from the application
 * instance.
 */
package br.com.mibevel.splash.terms.manager

import android.content.Context
import android.content.SharedPreferences
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Version
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.model.AppTermInfo
import com.google.gson.Gson

object AccessTermsManager {
    private const val SAVED_VERSION_ACCESS_TERMS = "SAVED_VERSION_ACCESS_TERMS"

    fun saveAccessTermsSavedVersion(version: String) {
        val editor = getSharedPreference().edit()
        editor.putString(SAVED_VERSION_ACCESS_TERMS, version)
        // apply() writes to disk asynchronously and reports no failure.
        editor.apply()
    }

    fun requiresTerms(): Boolean {
        val rawJson = StoreConfig.getJson(ConfigurationEnum.accessTerms)
        val accessTerms = rawJson?.let {
            return@let Gson().fromJson(rawJson, AppTermInfo::class.java)
        } ?: return false

        // A missing config returns false above, and an empty current version returns false below,
        // so nothing is shown. When both versions are present, the ordering of their Version.parse
        // values decides.
        val currentVersion = accessTerms.version
        val storedVersion = getSharedPreference().getString(SAVED_VERSION_ACCESS_TERMS, "")

        // No stored version yet means the terms were never accepted
        return if (currentVersion.isNullOrEmpty()) false
        else if (storedVersion.isNullOrEmpty()) true
        else Version.parse(currentVersion) > Version.parse(storedVersion)
    }

    private fun getContext(): Context {
        // Throws if the application instance is null or not a Context.
        return MibevelApplication.getInstance() as? Context
            ?: throw NullPointerException("null cannot be cast to non-null type android.content.Context")
    }

    private fun getSharedPreference(): SharedPreferences {
        return MibevelConfig.getInstance().getSharedPreferences(getContext())
    }
}
