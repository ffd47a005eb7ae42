/*
 * Redirect controller that picks the edit-client screen from the stored country code: ECU opens
 * EditClientForeignActivity and every other value opens EditClientActivity.
 */
package br.com.mibevel.client.controller

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import br.com.mibevel.client.presentation.edit.EditClientActivity
import br.com.mibevel.client.presentation.edit.EditClientForeignActivity
import br.com.mibevel.provider.model.CountryCode
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.service.singleton.StoreConfig

@Keep
class EditClientController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        // A null storePreferenceData or countryCode fails this comparison, so it falls back to
        // EditClientActivity.
        return if ((StoreConfig.storePreferenceData?.countryCode) == CountryCode.ECU.name) {
            Intent(context, EditClientForeignActivity::class.java)
        } else {
            Intent(context, EditClientActivity::class.java)
        }
    }
}
