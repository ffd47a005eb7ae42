/*
 * Gives the frequency screen a view of its own, apart from the shared choose view: it receives the
 * frequencies themselves rather than strings, and it can close. The presenter keeps the shared
 * onSelectOption and adds init with the subscription.
 */
package br.com.mibevel.subscription.presentation.choose.frequency

import br.com.mibevel.subscription.models.dto.DTOSubscriptionFrequency
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseContract
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface SubscriptionChooseFrequencyContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun setOptionsList(options: List<DTOSubscriptionFrequency>, selected: Int)
        fun close()
    }

    interface Presenter : SubscriptionChooseContract.Presenter {
        fun init(subscription: DTOSubscriptionGroup)
    }
}
