/*
 * Shows a flat list of payments under a single header row in a RecyclerView, using the same
 * layouts, Listener and row binding as the grouped adapter. The payments setter stores a new list
 * with an empty entry placed first, so row positions and list indices match and onBindViewHolder
 * indexes the list directly. Header rows get no data.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.summary.payments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.utils.ui.formatter.PriceFormatter

class PompeiaCardSummaryPaymentAdapterSimple(val listener: PompeiaCardSummaryPaymentAdapter.Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_HOLDER = 1
    }

    /**
     * Before the first assignment the list is empty, so there are no rows, not even the header.
     */
    var payments: List<DTOCardPayment> = ArrayList()
        set(value) {
            // An empty entry at the top stands for the header row
            field = mutableListOf(DTOCardPayment()).apply {
                addAll(value)
            }

            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val llf = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> {
                Header(llf.inflate(R.layout.adapter_pompeia_card_summary_payment_header, parent, false))
            }
            TYPE_HOLDER -> {
                Holder(llf.inflate(R.layout.adapter_pompeia_card_summary_payment_item, parent, false))
            }
            else -> throw RuntimeException("Can not inflate view type #$viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The body returns on the first element, so any non-empty list makes position 0 the header
        // and all other positions payment rows.
        payments.forEachIndexed { _, _ ->
            return if (position == 0) TYPE_HEADER else TYPE_HOLDER
        }
        return super.getItemViewType(position)
    }

    /**
     * The header entry is counted: assigning 3 payments gives 4 rows.
     */
    override fun getItemCount(): Int = payments.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is Header -> {
            }
            is Holder -> {
                // Row p shows the assigned payment at index p - 1; row 2 binds the second one.
                val payment = payments[position]

                holder.setExtractInstallment(payment)
                // The handler is set again on each bind, so a recycled row reports its current
                // payment.
                holder.itemView.setOnClickListener {
                    listener.onClickPayment(payment)
                }
            }
        }

    }

    class Header(view: View) : RecyclerView.ViewHolder(view)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val date: TextView by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_payment_item_date) }
        private val hour: TextView by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_payment_item_hour) }
        private val status: TextView by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_payment_item_status) }
        private val price: TextView by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_payment_item_value) }

        fun setExtractInstallment(extract: DTOCardPayment) {
            // A value with no space fills only the date, and the hour falls back to a fixed
            // character.
            val issuanceArr = extract.issuanceDate?.split(" ")

            date.text = issuanceArr?.firstOrNull()
            hour.text = issuanceArr?.getOrNull(1) ?: String(Character.toChars(128528))
            status.text = extract.statusPaymentDescription
            price.text = PriceFormatter.format(extract.total)
        }
    }
}
