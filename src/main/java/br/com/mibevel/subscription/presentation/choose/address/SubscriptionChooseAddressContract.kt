/*
 * Adds to the shared choose contract what the address screen needs: a view that can close itself,
 * and a presenter that is started with the subscription and can be asked to reload.
 */
package br.com.mibevel.subscription.presentation.choose.address

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseContract

interface SubscriptionChooseAddressContract {
    interface View : SubscriptionChooseContract.View {
        fun close()
    }

    interface Presenter : SubscriptionChooseContract.Presenter {
        fun init(subscription: DTOSubscriptionGroup)
        fun reload()
    }
}
