/*
 * Adapts a fixed list of PricesFixedReturnItem into rows, one per item. Each row shows the item's
 * minimum quantity and its value as a formatted price, both inserted into string resources.
 */
package br.com.mibevel.base.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.utils.ui.formatter.PriceFormatter

import br.com.mibevel.provider.model.PricesFixedReturnItem

class ListPricesFixesAdapter(private val pricesFixedReturn: List<PricesFixedReturnItem>) : RecyclerView.Adapter<ListPricesFixesAdapter.Holder>() {

	/**
	 * The second parameter is RecyclerView's view type; it is not used because every row inflates
	 * the same layout.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, position: Int): Holder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.prices_adapter_screen, parent, false)
		return Holder(view)
	}

	override fun getItemCount(): Int = pricesFixedReturn.size

	override fun onBindViewHolder(holder: Holder, position: Int) {

		holder.txtNumbSelected.text = holder.itemView.context.resources
				.getString(R.string.price_selected_fixed, pricesFixedReturn[position].minQuantity.toString())

		// value is converted to Float before PriceFormatter formats it, and the result fills the
		// price_to_payed_fixed string.
		holder.txtForPay.text = holder.itemView.context.resources
				.getString(R.string.price_to_payed_fixed, PriceFormatter.format(pricesFixedReturn[position].value.toFloat(), false))
	}

	class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val txtNumbSelected: TextView = itemView.findViewById(R.id.txt_number_add)
		val txtForPay: TextView = itemView.findViewById(R.id.txt_pay_for_buy)
	}
}
