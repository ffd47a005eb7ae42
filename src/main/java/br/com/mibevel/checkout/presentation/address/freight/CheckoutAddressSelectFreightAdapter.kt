/*
 * Shows a freight group's options as radio rows and reports taps without changing the check
 * itself. The checked row follows only the selected index, which the caller sets with setFreights
 * or setSelected after the cart accepts the choice.
 */
package br.com.mibevel.checkout.presentation.address.freight

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.FreightOptionViewModel
import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * A group's freight options, one checked.
 */
class CheckoutAddressSelectFreightAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var freights: List<FreightOptionViewModel> = emptyList()
    /**
     * -1 checks no row; the presenter passes -1 when the cart's freight is not among the available
     * ones.
     */
    private var selected = -1

    fun setFreights(freights: List<FreightOptionViewModel>, selected: Int) {
        this.freights = freights
        this.selected = selected
        notifyDataSetChanged()
    }

    /**
     * Every row is redrawn so the previously checked one is cleared.
     */
    fun setSelected(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    override fun getItemCount() = freights.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_address_select_freight, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val option = freights[position]
        val view = holder.itemView
        view.findViewById<RadioButton>(R.id.checkout_address_select_freight_option_check).apply {
            text = option.freight.description
            isChecked = position == selected
            // The radio button does not toggle on its own; the whole row's click reaches the
            // listener, and the check moves only when the caller sets it.
            isClickable = false
        }
        // Price and delivery text both depend on the delivery window chosen for that freight, so
        // they change when the window does.
        view.findViewById<TextView>(R.id.checkout_address_select_freight_option_price).text =
            FreightFormatter.formatFreightPriceForList(view.context, option.freight, option.freight.selectedDeliveryWindows)
        view.findViewById<TextView>(R.id.checkout_address_select_freight_option_delivery).text =
            FreightFormatter.formatFreightDelivery(view.context, option.freight, option.freight.selectedDeliveryWindows)
        view.setOnClickListener { listener.onSelectFreight(option) }
    }

    interface Listener {
        fun onSelectFreight(freight: FreightOptionViewModel)
    }
}
