/*
 * Opens the in-app browser on the store's custom subscription page, building the URL from the API
 * base string and a fixed title, with no close-style back button and no share action.
 */
package br.com.mibevel.subscription.presentation.about

import android.net.Uri
import android.os.Bundle
import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.subscription.R

class SubscriptionAboutActivity : InAppBrowserActivity() {

    private val title: String = "SAIBA MAIS ASSINATURA"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extra is set before super.onCreate so it is already on the intent while the
        // superclass's onCreate runs.
        intent.putExtra("ExtraUrl", getUrl())
        super.onCreate(savedInstanceState)
        setTitle(R.string.label_about_subscriptions)
    }

    /**
     * Built as the MIBEVEL_API string, then the custom page path, then the fixed page title.
     */
    private fun getUrl(): Uri = "".plus(resources.getString(R.string.MIBEVEL_API))
            .plus("/StorePreference/GetCustomPage/")
            .plus(title)
            .let { Uri.parse(it) }

    override fun changeBackButtonToClose(): Boolean = false
    override fun hasShareAction(): Boolean = false
}
