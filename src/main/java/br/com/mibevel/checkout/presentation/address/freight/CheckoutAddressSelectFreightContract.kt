/*
 * Ties the freight-group screen to its presenter and to whoever applies choices to the cart. The
 * presenter renders a group through View, forwards a new freight or delivery window to Listener,
 * and waits for the group to be set again with the cart's answer.
 */
package br.com.mibevel.checkout.presentation.address.freight

import br.com.mibevel.checkout.model.FreightOptionViewModel
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup

interface CheckoutAddressSelectFreightContract {

    interface View {
        fun setFreightTitle(title: String?)
        /**
         * position is the checked option; -1 checks none.
         */
        fun setFreightList(freights: List<FreightOptionViewModel>, position: Int)
        fun setSelectedFreight(position: Int)
        fun setSubFreightGroup(group: FreightByGroup?)
        /**
         * freight is the pickup freight whose store is shown; it may be null.
         */
        fun showSelectedWithdraw(group: FreightByGroup, freight: Freight?)
        fun hideWithdrawOption()
        fun showResponsibleForDelivery()
        fun hideResponsibleForDelivery()
        fun showDeliveryWindow(freight: Freight)
        fun hideDeliveryWindow()
        fun showProducts(freight: FreightByGroup)
        fun hideProducts()
    }

    interface Presenter {
        fun selectFreight(freight: FreightOptionViewModel)
        fun selectDeliveryWindow(window: DeliveryWindow)
        fun setFreightGroup(group: FreightByGroup)
        fun setListener(listener: Listener)
        /**
         * True once the group's cart selection exists, whichever kind it is.
         */
        fun hasSelectedFreight(): Boolean
        fun hasSelectedWithdraw(): Boolean
    }

    /**
     * Told each choice, which the cart must take before the group shows it.
     */
    interface Listener {
        /**
         * Also called with the same freight when only its delivery window changed.
         */
        fun onSelectFreight(group: FreightByGroup, freight: Freight)
        fun onClickSeeProducts(group: FreightByGroup)
    }
}
