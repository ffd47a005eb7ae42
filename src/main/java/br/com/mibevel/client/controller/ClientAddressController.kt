package br.com.mibevel.client.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.client.presentation.address.ClientAddressActivity
import br.com.mibevel.client.presentation.address.ClientAddressForeignActivity
import br.com.mibevel.provider.model.CountryCode
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.putJsonExtra

/**
 * The address form. The checkout passes Pair(address, isEdit); a caller without a param (the
 * subscriptions) adds a new address outside the checkout.
 */
@Keep
class ClientAddressController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val screen = if (StoreConfig.storePreferenceData?.countryCode == CountryCode.ECU.name) ClientAddressForeignActivity::class.java else ClientAddressActivity::class.java
        return Intent(context, screen).apply {
            (param as? Pair<*, *>)?.let {
                putJsonExtra("ExtraClientAddress", it.first)
                putExtra("ExtraEditAddress", it.second == true)
                putExtra("ExtraIsFromCheckout", true)
            }
        }
    }
}
