/*
 * Holds the steps run once the policy is accepted: read the terms version from stored
 * configuration, save it as accepted, and redirect to the splash module. It also holds the SDK
 * check that decides whether notification permission is asked first.
 */
package br.com.mibevel.splash.permission.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.splash.terms.model.AppTermInfo
import com.google.gson.Gson

object PermissionUserObject {

    private fun getTerms(): String {
        val rawJson = StoreConfig.getJson(ConfigurationEnum.accessTerms)
        val accessTermsModel = rawJson?.let {
            return@let Gson().fromJson(rawJson, AppTermInfo::class.java)
        }

        // With no stored config or no version in it, "1.0.0" is what gets saved as accepted.
        return accessTermsModel?.version ?: "1.0.0"
    }

    fun savePermission(context: Context, intent: Intent?) {
        val terms = getTerms()
        AccessTermsManager.saveAccessTermsSavedVersion(terms)
        RedirectController.redirect(context, ModuleName.SPLASH_SCREEN, intent)
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.TIRAMISU)
    fun requestNotificationIsMandatory(): Boolean {
        // TIRAMISU is API 33, the first level where posting notifications needs a runtime grant.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }
}
