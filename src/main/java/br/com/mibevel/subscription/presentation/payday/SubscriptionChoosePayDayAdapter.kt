/*
 * A RecyclerView adapter that shows a list of pay-day strings, one row per string, each row
 * inflated from the pay-day item layout. Callers pass the whole list to setPaydayList, which
 * replaces it and redraws every row. onBindViewHolder then writes the string at each position into
 * that row's text view.
 */
package br.com.mibevel.subscription.presentation.payday

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.subscription.R
import br.com.mibevel.utils.ui.widget.MibevelRadioButton
import br.com.mibevel.utils.ui.widget.MibevelTextView

class SubscriptionChoosePayDayAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<String> = listOf()

    /**
     * An empty list gives 0 rows, which is the same result its size would give.
     */
    override fun getItemCount(): Int = if (items.isNotEmpty()) items.size else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates Holder, so this check passes for every row this
        // adapter makes.
        if (holder is Holder) {
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subscription_pay_day, parent, false)
        return Holder(view)
    }

    fun setPaydayList(items: List<String>) {
        // The list reference is stored as given, and a full refresh is requested because no
        // per-item change is worked out.
        this.items = items
        notifyDataSetChanged()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvPayDay: MibevelTextView =
            view.findViewById(R.id.item_subscription_pay_day_text)
        private val rbSelected: MibevelRadioButton =
            view.findViewById(R.id.item_subscription_pay_day_radio_button)

        fun bind(payday: String) {
            tvPayDay.text = payday
        }
    }
}
