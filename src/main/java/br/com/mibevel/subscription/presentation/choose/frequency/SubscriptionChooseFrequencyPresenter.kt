/*
 * Loads the payment frequencies available for a subscription, shows them with the current one
 * preselected, and saves the one the user picks. init must run first, because it stores the
 * subscription and fills options on success, and onSelectOption reads both. Each request shows a
 * loading dialog and dismisses it on both success and error.
 */
package br.com.mibevel.subscription.presentation.choose.frequency

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionFrequency
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup

import com.google.gson.reflect.TypeToken

class SubscriptionChooseFrequencyPresenter(private val view: SubscriptionChooseFrequencyContract.View)
    : SubscriptionChooseFrequencyContract.Presenter {

    private lateinit var subscription: DTOSubscriptionGroup
    private var options: List<DTOSubscriptionFrequency> = listOf()

    override fun init(subscription: DTOSubscriptionGroup) {
        this.subscription = subscription
        this.view.showLoadingDialog()
        // A null subscription id is sent as an empty string.
        SubscriptionManager.getInstance().getAvailableFrequency(subscription.id?: "",
                object: ServiceObserver<List<DTOSubscriptionFrequency>>(
                        object : TypeToken<List<DTOSubscriptionFrequency>>() {}.type) {
                    override fun onSuccess(result: List<DTOSubscriptionFrequency>) {
                        view.dismissLoadingDialog()
                        options = result
                        // Preselect the frequency the subscription currently uses
                        view.setOptionsList(result, result.indexOfFirst {
                            // When no frequency has the current interval, indexOfFirst gives -1.
                            it.interval == subscription.plan?.frequency?.interval
                        })
                    }

                    override fun onError(error: MibevelError) {
                        view.dismissLoadingDialog()
                        view.showError(error)
                        // Without options there is nothing to choose, so a load failure closes the
                        // screen.
                        view.close()
                    }
                })
    }

    override fun onSelectOption(position: Int) {
        // position indexes the list from the last successful load; calling this before that load
        // arrives throws on the empty list.
        val frequency = options[position]
        view.showLoadingDialog()
        SubscriptionManager.getInstance().updateSubscriptionFrequency(subscription, frequency,
                object: ServiceObserver<DTOSubscriptionGroup>(DTOSubscriptionGroup::class.java) {
                    override fun onSuccess(result: DTOSubscriptionGroup) {
                        view.dismissLoadingDialog()
                        view.close()
                    }

                    override fun onError(error: MibevelError) {
                        view.dismissLoadingDialog()
                        // Unlike a load failure, a failed update keeps the screen open so another
                        // option can be tried.
                        view.showError(error)
                    }
                })
    }
}
