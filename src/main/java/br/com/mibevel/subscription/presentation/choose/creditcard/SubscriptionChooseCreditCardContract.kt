/*
 * Extends the shared choose contract for the card screen. Its view takes the payment methods
 * themselves, with the selected index and an extra none argument, and it can close.
 */
package br.com.mibevel.subscription.presentation.choose.creditcard

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionPaymentMethod
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseContract

interface SubscriptionChooseCreditCardContract {
    interface View : SubscriptionChooseContract.View {
        fun setOptionsList(options: List<DTOSubscriptionPaymentMethod>, selected: Int, none: Any?)
        fun close()
    }

    interface Presenter : SubscriptionChooseContract.Presenter {
        fun init(subscription: DTOSubscriptionGroup)
    }
}
