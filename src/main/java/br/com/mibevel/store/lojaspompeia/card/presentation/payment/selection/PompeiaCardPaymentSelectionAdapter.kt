/*
 * Shows card extract installments as a checkable list. It reuses the summary extract adapter for
 * headers and row data, but inflates the selection layouts and adds a checkbox to each installment
 * row. Every bind ticks the box when the installment id is in the selected list, and passes user
 * toggles on through onChangeSelection.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.store.lojaspompeia.card.presentation.summary.extract.PompeiaCardSummaryExtractAdapter
import br.com.mibevel.store.lojaspompeia.card.presentation.summary.extract.PompeiaCardSummaryExtractAdapterSimple
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

class PompeiaCardPaymentSelectionAdapter(
    val mListener: Listener,
    val selected: List<String>
) : PompeiaCardSummaryExtractAdapterSimple(mListener) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Only the header and item view types of the parent adapter are handled; any other type
        // makes view creation fail with a RuntimeException.
        return when (viewType) {
            TYPE_HEADER -> Header(inflater.inflate(R.layout.adapter_pompeia_card_payment_selection_header, parent, false))
            TYPE_HOLDER -> Holder(inflater.inflate(R.layout.adapter_pompeia_card_payment_selection_item, parent, false))
            else -> throw RuntimeException("Can not inflate view type #$viewType")
        }
    }

    interface Listener : PompeiaCardSummaryExtractAdapter.Listener {
        fun onChangeSelection(installment: DTOCardExtractInstallment, checked: Boolean)
    }

    inner class Holder(view: View) : PompeiaCardSummaryExtractAdapterSimple.Holder(view) {
        private val check by lazy {
            view.findViewById<MibevelCheckBox>(R.id.pompeia_card_payment_selection_item_check)
        }

        override fun setExtractInstallment(extract: DTOCardExtractInstallment) {
            super.setExtractInstallment(extract)
            // The listener is cleared first so that setting isChecked on a recycled row cannot
            // report a change through the listener left by the installment bound before.
            check.setOnCheckedChangeListener(null)
            // The selected list is read on every bind, so a refresh shows whatever it holds at
            // that moment; a null id is looked up as "".
            check.isChecked = (extract.installmentId ?: "") in selected
            check.setOnCheckedChangeListener { _, checked -> mListener.onChangeSelection(extract, checked) }
        }
    }
}
