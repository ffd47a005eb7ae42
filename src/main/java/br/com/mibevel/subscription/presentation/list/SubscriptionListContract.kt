/*
 * Declares what a subscription-list screen offers its presenter: inherited loading and error
 * handling, showing subscription groups, opening the about screen and finishing. The presenter
 * exposes only init.
 */
package br.com.mibevel.subscription.presentation.list

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface SubscriptionListContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun openSubscriptionAbout()
        fun showSubscriptions(items: List<DTOSubscriptionGroup>)
        fun finish()
    }

    interface Presenter {
        fun init()
    }
}
