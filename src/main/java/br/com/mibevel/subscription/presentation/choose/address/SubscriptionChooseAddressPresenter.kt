/*
 * Loads the signed-in client's addresses for the choose screen and saves the chosen one as the
 * subscription's shipping address. init must run first, because it stores the subscription that
 * load and onSelectOption read. Each load replaces options in the same order as the labels sent to
 * the view, so a selected position indexes straight into it.
 */
package br.com.mibevel.subscription.presentation.choose.address

import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.base.ClientUtils

class SubscriptionChooseAddressPresenter(private val view: SubscriptionChooseAddressContract.View) : SubscriptionChooseAddressContract.Presenter {

    private lateinit var subscription: DTOSubscriptionGroup
    private var options: List<ClientAddress> = listOf()

    override fun init(subscription: DTOSubscriptionGroup) {
        this.subscription = subscription
        load()
    }

    override fun reload() {
        load(last = true)
    }

    override fun onSelectOption(position: Int) {
        // position is the index of the checked radio button.
        val address = options[position]
        view.showLoadingDialog()
        SubscriptionManager.instance.updateSubscriptionAddress(
            subscription.id!!,
            address,
            ServiceObserver.create<DTOSubscriptionGroup>({ result ->
                view.dismissLoadingDialog()
                view.onSelectComplete(result)
            }, { error ->
                view.dismissLoadingDialog()
                view.showError(error)
            })
        )
    }

    private fun load(last: Boolean = false) {
        // Without client data the screen closes and nothing is requested.
        val data = ClientUtils.get() ?: run {
            view.close()
            return
        }
        view.showLoadingDialog()
        ClientService.getInstance().getAddresses(data, object : ClientCallback.AddressesReturn {
            override fun returnSuccess(result: List<ClientAddress>) {
                view.dismissLoadingDialog()
                options = result
                view.setOptionsList(
                    result.map { it.stringAddress },
                    if (last) result.size - 1 else result.indexOfFirst { it.addressId == subscription.shipping?.addressId }
                )
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
                // A failed address load closes the screen as well as showing the error.
                view.close()
            }

        })
    }
}
