/*
 * Shows grouped data as one flat RecyclerView list: each extract in extracts becomes a header row,
 * followed by one row for each installment that installmentsOf returns for it. getItemViewType and
 * onBindViewHolder walk the groups in order and add up group sizes to map a position back to an
 * extract and an installment index. getItemCount gives the same total by summing the sizes.
 * Setting extracts refreshes the whole list. Each installment row that gets bound is recorded in
 * boundInstallments, and its clicks go to the listener.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.summary.extract

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.utils.ui.formatter.PriceFormatter

/**
 * Each extract is one header row followed by its installments from installmentsOf; groups of 2 and 3 give
 * headers at 0 and 3, installments at 1–2 and 4–6.
 */
class PompeiaCardSummaryExtractAdapter(
    val listener: Listener,
    val installmentsOf: (CardPersonExtractViewModel) -> List<DTOCardExtractInstallment>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_HOLDER = 1
    }

    /**
     * Each installment bound into a Holder is appended here; contains compares by equals and scans
     * the whole list, so an installment equal to one already present is not added again.
     */
    val boundInstallments = arrayListOf<DTOCardExtractInstallment>()

    /**
     * Replacing the list calls notifyDataSetChanged, so the count, the view types and the bindings
     * are all worked out again from the new groups.
     */
    var extracts: List<CardPersonExtractViewModel> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    interface Listener {
        fun onClickExtractInstallment( installment: DTOCardExtractInstallment)
    }

    /**
     * Each view is looked up on first use and then kept for the life of this holder, so a recycled
     * holder does not repeat findViewById.
     */
    open class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val dueDate by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_extract_item_validate) }
        private val card by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_extract_item_card) }
        private val installment by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_extract_item_installment) }
        private val price by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_extract_item_value) }

        open fun setExtractInstallment( extract: DTOCardExtractInstallment){
            dueDate.text = extract.dueDate
            card.text = "${extract.paymentCardNumber}"
            // The resource string takes installmentNumber and numberOfInstallments as its two
            // format arguments.
            installment.text = installment.context.getString(R.string.adapter_pompeia_card_summary_extract_item_installment,extract.installmentNumber,extract.numberOfInstallments)
            price.text = PriceFormatter.format(extract.total)
        }
    }

    /**
     * Header rows carry no data; onBindViewHolder leaves them as inflated.
     */
    class Header(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * viewType comes from getItemViewType; any value other than the two constants throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HOLDER -> Holder(inflater.inflate(R.layout.adapter_pompeia_card_summary_extract_item, parent, false))
            TYPE_HEADER -> Header(inflater.inflate(R.layout.adapter_pompeia_card_summary_extract_header, parent, false))
            else -> throw RuntimeException("Can not inflate view type #$viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        var i = 0
        // forEach yields Unit, so the let block runs only when no group matched, that is when
        // position is at or past the total; with groups of 2 and 3, position 7 gets there and
        // receives the default type 0.
        return extracts.forEach { extract ->
            if (position == i) {
                return TYPE_HEADER
            }
            // i now holds the position of the next group's header.
            i += installmentsOf(extract).size + 1

            if (position < i) {
                    return TYPE_HOLDER
            }
        }.let {
            return super.getItemViewType(position)
        }

    }

    /**
     * installmentsOf must return the same list on each call, or count, type and binding disagree.
     */
    override fun getItemCount() = extracts.size +  extracts.sumBy { installmentsOf(it).size }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Find the extract group holding this position and the installment offset inside it
        var i = 0
        var installmentIndex = 0
        var groupEnd = 0
        for (model in extracts) {
            // This is checked before groupEnd grows, so a header position stops with i still
            // pointing at its own extract.
            if (position == groupEnd) {
                break
            }
            groupEnd += 1 + installmentsOf(model).size

            if (position < groupEnd) {
                // With groups of 2 and 3, position 4 gives groupEnd = 7 and installmentIndex = 4 - (7 - 3) = 0.
                installmentIndex = position - (groupEnd - installmentsOf(model).size)
                break
            }
            // i counts the groups passed in full and is the index into extracts when the loop
            // ends.
            i++
        }
        // A header position breaks with installmentIndex at 0; installmentIndex is read only for Holder rows.
        val extract = extracts[i]

        when (holder) {
            is Holder -> {
                // installmentIndex runs from 0 to this group's list size minus one.
                val installment = installmentsOf(extract)[installmentIndex]
                if (!boundInstallments.contains(installment)) {
                    boundInstallments.add(installment)
                }

                holder.setExtractInstallment(installment)

                // The listener is set on every bind because holders are recycled; the lambda
                // captures the installment for this row.
                holder.itemView.setOnClickListener {
                    listener.onClickExtractInstallment(installment)
                }
            }
        }
    }
}
