/*
 * Turns the SUBSCRIPTION redirect into the subscription list: the base controller asks for an
 * intent and gets one that opens SubscriptionListActivity.
 */
package br.com.mibevel.subscription.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.subscription.presentation.list.SubscriptionListActivity

/**
 * The client's subscriptions (SUBSCRIPTION).
 */
@Keep
class SubscriptionController : RedirectSimpleController() {
    /**
     * param is not read, so every redirect handled here opens the same list.
     */
    override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, SubscriptionListActivity::class.java)
}
