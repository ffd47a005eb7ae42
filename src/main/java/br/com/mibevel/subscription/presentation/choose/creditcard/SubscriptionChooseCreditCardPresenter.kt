/*
 * Lists the client's saved cards for a subscription and saves the one picked. init fetches the
 * cards for the logged client's email and marks the one in use. onSelectOption sends the card at
 * that position and hands the changed subscription to the view. init must run first, since it sets
 * both the subscription and the option list that onSelectOption reads.
 */
package br.com.mibevel.subscription.presentation.choose.creditcard

import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionPaymentMethod
import br.com.mibevel.utils.base.ClientUtils

class SubscriptionChooseCreditCardPresenter(private val view: SubscriptionChooseCreditCardContract.View) : SubscriptionChooseCreditCardContract.Presenter {

    private lateinit var subscription: DTOSubscriptionGroup
    private var options: List<DTOSubscriptionPaymentMethod> = listOf()

    override fun init(subscription: DTOSubscriptionGroup) {
        this.subscription = subscription
        // Without a logged client there is no email to ask with, so the screen closes before any
        // request is made.
        val email = ClientUtils.get()?.email ?: run {
            view.close()
            return
        }
        view.showLoadingDialog()
        SubscriptionManager.instance.getPaymentMethods(email, ServiceObserver.create<List<DTOSubscriptionPaymentMethod>>({ result ->
            view.dismissLoadingDialog()
            options = result
            // The current card is matched by account id. With cards A, B and C and a current id of
            // B the index is 1, and no match gives -1.
            view.setOptionsList(result, result.indexOfFirst { it.account?.id == subscription.paymentMethod?.account?.id }, null)
        }, { error ->
            view.dismissLoadingDialog()
            view.showError(error)
            view.close()
        }))
    }

    override fun onSelectOption(position: Int) {
        view.showLoadingDialog()
        // position indexes the options as loaded in init. On failure the screen stays open, so
        // another card can be picked.
        SubscriptionManager.instance.updateSubscriptionPaymentMethod(subscription.id.orEmpty(), options[position],
            ServiceObserver.create<DTOSubscriptionGroup>({ result ->
                view.dismissLoadingDialog()
                view.onSelectComplete(result)
            }, { error ->
                view.dismissLoadingDialog()
                view.showError(error)
            }))
    }
}
