/*
 * Builds the intent that opens the address form. Stores in Ecuador get the foreign form. The
 * address and the form's mode are passed as intent extras.
 */
package br.com.mibevel.client.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.client.presentation.address.ClientAddressActivity
import br.com.mibevel.client.presentation.address.ClientAddressForeignActivity
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.CountryCode
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.putJsonExtra

/**
 * The address form. The checkout passes Pair(address, isEdit); an address alone opens it for
 * editing (or removal) outside the checkout; without a param (the subscriptions) it adds one.
 */
@Keep
class ClientAddressController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        // Only the ECU country code picks the foreign form; any other code, or no store preference
        // at all, opens the standard form.
        val screen = if (StoreConfig.storePreferenceData?.countryCode == CountryCode.ECU.name) ClientAddressForeignActivity::class.java else ClientAddressActivity::class.java
        return Intent(context, screen).apply {
            when (param) {
                is Pair<*, *> -> {
                    putJsonExtra("ExtraClientAddress", param.first)
                    // Only a second value of exactly true sets edit mode, so Pair(address, null)
                    // or Pair(address, false) opens the form for adding.
                    putExtra("ExtraEditAddress", param.second == true)
                    putExtra("ExtraIsFromCheckout", true)
                }
                is ClientAddress -> {
                    putJsonExtra("ExtraClientAddress", param)
                    // ExtraIsFromCheckout is left unset here. A param that is neither a Pair nor a
                    // ClientAddress, null included, gets no extras at all.
                    putExtra("ExtraEditAddress", true)
                }
            }
        }
    }
}
