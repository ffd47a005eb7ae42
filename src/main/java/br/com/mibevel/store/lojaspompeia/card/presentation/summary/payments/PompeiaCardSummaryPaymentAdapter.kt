/*
 * Shows payments grouped under headers in a RecyclerView by flattening a list of groups into one
 * run of rows, where each group takes one header row followed by one row per payment.
 * getItemCount, getItemViewType and onBindViewHolder each walk the groups in order to turn a flat
 * position into a group and an offset, so all three must keep the same layout. Payment rows show
 * date, hour, status and formatted total, and report taps to the Listener. Header rows are
 * inflated but get no data.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.summary.payments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonPaymentViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.utils.ui.formatter.PriceFormatter

class PompeiaCardSummaryPaymentAdapter(val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_HOLDER = 1
    }

    var payments: List<CardPersonPaymentViewModel> = emptyList()
        set(value) {
            field = value
            // Every row is redrawn, since a change in any group's size shifts the positions of all
            // later rows.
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

    /**
     * index holds the current group's header position. With group sizes 2 and 1, positions 0 and 3
     * are headers and 1, 2 and 4 are payment rows. A position past the last row falls through to
     * the base class value.
     */
    override fun getItemViewType(position: Int): Int {
        var index = 0
        payments.forEach {
            if (position == index) {
                return TYPE_HEADER
            } else {
                index += it.payment.size + 1
                if (position < index) {
                    return TYPE_HOLDER
                }
            }
        }

        return super.getItemViewType(position)
    }

    /**
     * One row per group header plus one per payment: sizes 2 and 1 give 2 + 3 = 5 rows.
     */
    override fun getItemCount(): Int = payments.size + payments.sumBy { it.payment.size }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each group is one header row followed by its payment rows
        var index = 0
        var groupStart = 0

        // actualGroupIndex counts the groups passed and stops on the group whose header or payment
        // row matches position.
        var actualGroupIndex = 0
        for (item in payments) {
            if (position == groupStart) {
                break
            }
            // This steps past the header, and a position inside this group's payments gets its
            // offset in index. For position 4 with sizes 2 and 1, groupStart is 3 after group 0,
            // then 4, and 4 < 5 gives index 0 in group 1.
            groupStart++
            if (position < groupStart + item.payment.size) {
                index = position - groupStart
                break
            }
            actualGroupIndex++
            groupStart += item.payment.size
        }

        // For a header row this group is fetched but not used.
        val card = payments[actualGroupIndex]
        when (holder) {
            is Header -> {
            }
            is Holder -> {
                val payment = card.payment[index]

                holder.setExtractInstallment(payment)
                // The handler is set again on each bind, so a recycled row reports the payment it
                // now shows.
                holder.itemView.setOnClickListener {
                    listener.onClickPayment(payment)
                }
            }
        }

    }

    interface Listener {
        fun onClickPayment(installment: DTOCardPayment)
    }

    class Header(view: View) : RecyclerView.ViewHolder(view)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is found on first access and then kept for the holder's life.
         */
        private val date: TextView by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_payment_item_date) }
        private val hour: TextView by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_payment_item_hour) }
        private val status: TextView by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_payment_item_status) }
        private val price: TextView by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_payment_item_value) }

        fun setExtractInstallment(extract: DTOCardPayment) {
            // A null issuanceDate leaves the date text null and the hour on the fallback below.
            val issuanceArr = extract.issuanceDate?.split(" ")

            date.text = issuanceArr?.firstOrNull()
            // With no second part after the space, the hour shows one fixed character built from a
            // code point instead of staying blank.
            hour.text = issuanceArr?.getOrNull(1) ?: String(Character.toChars(128528))
            status.text = extract.statusPaymentDescription
            price.text = PriceFormatter.format(extract.total)
        }
    }
}
