package br.com.mibevel.subscription.presentation.choose

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

/**
 * A choice among a subscription's options (address, card, frequency) that answers the changed subscription.
 */
interface SubscriptionChooseContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun setOptionsList(list: List<String>, selected: Int)
        fun onSelectComplete(subscription: DTOSubscriptionGroup)
    }

    interface Presenter {
        fun onSelectOption(position: Int)
    }
}
