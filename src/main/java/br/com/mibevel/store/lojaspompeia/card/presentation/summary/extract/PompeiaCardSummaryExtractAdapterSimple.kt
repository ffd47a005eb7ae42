/*
 * Lists one flat list of installments under a single header row. The installmentList setter stores
 * a copy with a blank installment placed first, so position 0 is the header and position n shows
 * the entry at index n. getItemCount, getItemViewType and onBindViewHolder all rely on that
 * layout. Clicks on installment rows go to the same Listener type that
 * PompeiaCardSummaryExtractAdapter uses.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.summary.extract

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.utils.ui.formatter.PriceFormatter

open class PompeiaCardSummaryExtractAdapterSimple(
    val listener: PompeiaCardSummaryExtractAdapter.Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_HOLDER = 1
    }

    /**
     * Reading this back gives the prefixed list, so assigning it to itself again adds a second
     * blank entry. Before the first assignment it is empty and the adapter shows no rows.
     */
    var installmentList: List<DTOCardExtractInstallment> = arrayListOf()
        set(value) {
            // A blank first entry takes the header position
            val list = mutableListOf(DTOCardExtractInstallment())
            // value is copied into a new list, so later changes to the caller's list are not seen
            // here.
            list.addAll(value)
            field = list
            notifyDataSetChanged()
        }

    /**
     * The binding matches PompeiaCardSummaryExtractAdapter.Holder; the class is open so a subclass
     * can override setExtractInstallment.
     */
    open class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val dueDate by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_extract_item_validate) }
        private val card by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_extract_item_card) }
        private val installment by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_extract_item_installment) }
        private val price by lazy { view.findViewById<TextView>(R.id.pompeia_card_summary_extract_item_value) }

        open fun setExtractInstallment( extract: DTOCardExtractInstallment){
            dueDate.text = extract.dueDate
            card.text = "${extract.paymentCardNumber}"
            installment.text = installment.context.getString(R.string.adapter_pompeia_card_summary_extract_item_installment,extract.installmentNumber,extract.numberOfInstallments)
            price.text = PriceFormatter.format(extract.total)
        }
    }

    class Header(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HOLDER -> Holder(inflater.inflate(R.layout.adapter_pompeia_card_summary_extract_item, parent, false))
            TYPE_HEADER -> Header(inflater.inflate(R.layout.adapter_pompeia_card_summary_extract_header, parent, false))
            else -> throw RuntimeException("Can not inflate view type #$viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The loop returns on its first pass, so it only tests whether the list is non-empty:
        // position 0 is the header and any other position is an installment. An empty list falls
        // through to the default type 0.
        installmentList.forEach {
            if (position == 0) {
                return TYPE_HEADER
            } else {
                return TYPE_HOLDER
            }

        }

        return super.getItemViewType(position)
    }

    /**
     * The count includes the blank entry, so setting 3 installments gives 4 rows.
     */
    override fun getItemCount() = installmentList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is Holder -> {
                // No offset is needed: position 1 binds the first real installment because the
                // blank entry fills index 0.
                holder.setExtractInstallment(installmentList[position])

                holder.itemView.setOnClickListener {
                    // The list is indexed when the click happens, so this passes whatever entry
                    // sits at this position in the list held at that moment.
                    listener.onClickExtractInstallment(installmentList[position])
                }
            }
        }
    }
}
