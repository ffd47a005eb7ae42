/*
 * Renders subscription groups as rows, followed by one footer row that is present even when the
 * list is empty. getItemCount adds one slot and getItemViewType marks every position at or past
 * items.size as the footer, so onCreateViewHolder inflates the footer layout there.
 * onBindViewHolder fills the title, product count, next payment and status of each row. It
 * forwards clicks to the Listener: item taps carry their group, and footer taps become read-more.
 * setSubscriptions replaces the list wholesale and redraws every row.
 */
package br.com.mibevel.subscription.presentation.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup.Status
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter

class SubscriptionListAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_FOOTER = 1
    }

    /**
     * Starts empty, so only the footer shows before data arrives.
     */
    private var items: List<DTOSubscriptionGroup> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_FOOTER) {
            val view = inflater.inflate(R.layout.adapter_subscription_list_footer, parent, false)
            Footer(view)
        } else {
            val view = inflater.inflate(R.layout.adapter_subscription_list, parent, false)
            Subscription(view)
        }
    }

    override fun getItemCount(): Int {
        // The extra slot is the footer. For example, 3 groups give 4 rows: positions 0 to 2 are
        // items and position 3 is the footer.
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < items.size) TYPE_ITEM else TYPE_FOOTER
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is Footer) {
            holder.itemView.setOnClickListener {
                listener.onClickReadMore()
            }
            return
        }

        if (holder !is Subscription) {
            return
        }

        // Reaching this line means position is below items.size, since only those positions get
        // the Subscription holder type.
        val item = items[position]

        // Products
        val products = item.products ?: emptyList()

        // Zero products uses its own string instead of the plural resource. For example, 2
        // products passes 2 both as the plural quantity and as the format argument.
        holder.products.text = if (products.isEmpty()) {
            holder.products.context.getString(R.string.quantity_products_zero)
        } else {
            holder.products.context.resources.getQuantityString(R.plurals.quantity_products, products.size, products.size)
        }

        // Title
        holder.title.text = item.plan?.frequency?.let {
            // The title stays empty when the plan or its frequency is null; the interval is
            // inserted through toString.
            holder.title.context.getString(R.string.label_subscription_delivery_at, it.interval.toString())
        } ?: ""

        // Payment
        val paymentAt = DateFormatter.format(holder.payment.context, item.schedule?.next ?: "", DateFormatter.Type.DATE_ONLY)
        // An empty formatted date, such as when there is no next schedule, keeps the text empty
        // and hides the view below. Otherwise the date is wrapped in the next-payment label and
        // shown.
        holder.payment.text = if (paymentAt.isEmpty()) paymentAt else {
            holder.payment.context.getString(R.string.label_subscription_next_payment_at, paymentAt)
        }
        if (paymentAt.isEmpty()) {
            holder.payment.gone()
        } else {
            holder.payment.visible()
        }

        // Status
        when (item.status) {
            // Holders are recycled, so every branch sets the status text; ACTIVE and any other
            // status clear it.
            Status.ACTIVE -> holder.status.text = ""
            Status.CANCELED -> {
                // Canceled groups hide the payment line even when a date was formatted. This
                // overrides the visibility set above, which is why it comes after that check.
                holder.payment.gone()
                holder.status.setText(R.string.label_subscription_status_canceled)
                holder.status.setTextColor(ContextCompat.getColor(holder.status.context, R.color.subscription_canceled_color))
            }
            Status.PAUSED -> {
                holder.status.setText(R.string.label_subscription_status_paused)
                holder.status.setTextColor(ContextCompat.getColor(holder.status.context, R.color.subscription_paused_color))
            }
            else -> {
                holder.status.text = ""
            }
        }

        // The click listener is set again on every bind, so a recycled row reports the group
        // currently bound to it.
        holder.itemView.setOnClickListener {
            listener.onClickItem(item)
        }
    }

    fun setSubscriptions(items: List<DTOSubscriptionGroup>) {
        this.items = items
        // Refreshes every row at once; there is no per-item diffing.
        notifyDataSetChanged()
    }

    // region SubViews

    class Subscription(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up on first access and then cached for the life of the holder.
         */
        val title: TextView by lazy { view.findViewById<TextView>(R.id.subscription_title) }
        val products: TextView by lazy { view.findViewById<TextView>(R.id.subscription_products) }
        val status: TextView by lazy { view.findViewById<TextView>(R.id.subscription_status) }
        val payment: TextView by lazy { view.findViewById<TextView>(R.id.subscription_payment) }
    }

    class Footer(view: View) : RecyclerView.ViewHolder(view)

    // endregion

    // region Listener

    interface Listener {
        fun onClickItem(item: DTOSubscriptionGroup)
        fun onClickReadMore()
    }

    // endregion
}
