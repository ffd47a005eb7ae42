/*
 * Lists one row per seller group and lets the caller check whether every seller has a usable
 * freight. Setting freights redraws every row, isValid and getInvalidPosition judge the same list,
 * and taps on a row's change or products link go back to the Listener with that row's group. The
 * adapter holds no selection of its own; each row reads it from the group, so the caller must set
 * a new list after the cart changes.
 */
package br.com.mibevel.checkout.presentation.address

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * One row per seller: the freight selected for its items (or a call to choose one), and its
 * products.
 */
class CheckoutAddressSellerFreightGroupAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replacing the list redraws every row at once, with no diffing, so a new cart answer can
     * simply be assigned.
     */
    var freights: List<FreightBySellerV2> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * An empty list is valid, since indexOfFirst then returns -1.
     */
    fun isValid(): Boolean = getInvalidPosition() < 0

    /**
     * The first seller whose items still lack a freight (or a delivery window); -1 for none.
     */
    fun getInvalidPosition(): Int = freights.indexOfFirst { !it.isSelectedValidRecursive() }

    override fun getItemCount() = freights.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_address_seller_freight, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val group = freights[position]
        val view = holder.itemView
        val context = view.context
        val selected = group.selected
        view.findViewById<TextView>(R.id.checkout_address_seller_freight_title).text = group.sellerName
        // The validity check comes first, so a group with a selected freight that is still not
        // valid asks the client to choose; a valid group without a selection leaves the text
        // cleared.
        view.findViewById<TextView>(R.id.checkout_address_seller_freight_selected).text = when {
            !group.isSelectedValidRecursive() -> context.getString(R.string.label_checkout_address_choose_freight)
            selected != null -> context.getString(R.string.label_checkout_address_seller_freight_selected, selected.description,
                FreightFormatter.formatFreightPriceForList(context, selected, selected.selectedDeliveryWindows))
            else -> null
        }
        // The product count is passed twice: once to pick the plural form and once to fill its
        // placeholder.
        view.findViewById<TextView>(R.id.checkout_address_seller_freight_products).text =
            context.resources.getQuantityString(R.plurals.quantity_products, group.products.size, group.products.size)
        // Both click listeners are set on every bind, so a recycled row reports the group it now
        // shows.
        view.findViewById<TextView>(R.id.checkout_address_seller_freight_change).setOnClickListener { listener.onClickChangeFreight(group) }
        view.findViewById<TextView>(R.id.checkout_address_seller_freight_products).setOnClickListener { listener.onClickSeeProducts(group) }
    }

    interface Listener {
        fun onClickChangeFreight(freight: FreightBySellerV2)
        fun onClickSeeProducts(freight: FreightBySellerV2)
    }
}
