/*
 * Couples the order detail screen with its presenter; the view adds only showOrder to the loading
 * dialog and error handling it inherits.
 */
package br.com.mibevel.orders.presentation.detail

import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface OrderDetailContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun showOrder(order: Order)
    }

    interface Presenter {
        /**
         * extra is the order as JSON, or its number.
         */
        fun init(extra: String)

        fun addAllProductsToCart()
    }
}
