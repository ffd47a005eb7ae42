/*
 * Decides whether the subscription list shows data or gives way to the about screen. Without a
 * stored client, init opens about and finishes; otherwise load fetches the client's groups by
 * email. An empty result also redirects to about, a non-empty one is shown, and an error is shown
 * before the screen finishes. The loading dialog is dismissed in both callbacks.
 */
package br.com.mibevel.subscription.presentation.list

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.base.ClientUtils

import com.google.gson.reflect.TypeToken

class SubscriptionListPresenter(private val view: SubscriptionListContract.View) : SubscriptionListContract.Presenter {

    override fun init() {
        if (ClientUtils.get() == null) {
            view.openSubscriptionAbout()
            view.finish()
            return
        }

        load()
    }

    private fun load() {
        val client = ClientUtils.get() ?: return
        // Without an email no request is made, and the screen gets no dialog, redirect or data.
        val email = client.email ?: return

        view.showLoadingDialog()
        // The TypeToken keeps the full generic list type for ServiceObserver instead of an erased
        // List.
        val type = object : TypeToken<List<DTOSubscriptionGroup>>() {}.type
        SubscriptionManager.getInstance().getSubscriptions(email, object : ServiceObserver<List<DTOSubscriptionGroup>>(type) {
            override fun onSuccess(result: List<DTOSubscriptionGroup>) {
                view.dismissLoadingDialog()
                if (result.isEmpty()) {
                    view.openSubscriptionAbout()
                    view.finish()
                } else {
                    view.showSubscriptions(result)
                }
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
                view.finish()
            }
        })
    }
}
