package br.com.mibevel.checkout.presentation.address.freight

import br.com.mibevel.checkout.model.FreightOptionViewModel
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2

/**
 * One freight group: its options, the one the cart has selected with its delivery window and
 * products (or, for a pickup, its store and who picks it up), and the group of the items that
 * freight does not reach.
 */
class CheckoutAddressSelectFreightPresenter(private val view: CheckoutAddressSelectFreightContract.View) : CheckoutAddressSelectFreightContract.Presenter {

    private var group: FreightByGroup? = null
    private var listener: CheckoutAddressSelectFreightContract.Listener? = null

    override fun setListener(listener: CheckoutAddressSelectFreightContract.Listener) {
        this.listener = listener
    }

    override fun setFreightGroup(group: FreightByGroup) {
        this.group = group
        // A seller's group is titled by the seller (empty without a name); a follow-up group gets
        // the extra-items title.
        view.setFreightTitle(if (group is FreightBySellerV2) group.sellerName.orEmpty() else null)
        val selected = group.selected
        view.setFreightList(group.available.map { FreightOptionViewModel(it) }, group.available.indexOfFirst { it.id == selected?.id })
        // A pickup shows its store and when, and the field for who picks the order up.
        if (selected?.isPickup == true) {
            view.showSelectedWithdraw(group, selected)
            view.showResponsibleForDelivery()
        } else {
            view.hideWithdrawOption()
            view.hideResponsibleForDelivery()
        }
        if (selected != null && !selected.availableDeliveryWindows.isNullOrEmpty()) view.showDeliveryWindow(selected) else view.hideDeliveryWindow()
        if (selected != null) view.showProducts(group) else view.hideProducts()
        view.setSubFreightGroup(group.subGroup)
    }

    override fun selectFreight(freight: FreightOptionViewModel) {
        val group = group ?: return
        if (freight.freight.id == group.selected?.id) return
        listener?.onSelectFreight(group, freight.freight)
    }

    override fun selectDeliveryWindow(window: DeliveryWindow) {
        val group = group ?: return
        val freight = group.selected ?: return
        freight.selectedDeliveryWindows = window
        listener?.onSelectFreight(group, freight)
    }

    override fun hasSelectedFreight(): Boolean = group?.selected != null

    override fun hasSelectedWithdraw(): Boolean = group?.selected?.isPickup == true
}
