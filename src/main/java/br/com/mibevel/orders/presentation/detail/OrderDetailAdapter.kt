/*
 * Lays out an order as one header row at position 0 followed by one row per product, so each
 * product's index is its position minus one. The header binds status, date, total and the first
 * payment's message, and hands its two buttons to the Listener, which does the printing and
 * tracking. Product rows are MibevelCartProductView instances whose price and image hiding follow
 * the store configuration.
 */
package br.com.mibevel.orders.presentation.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.orders.R
import br.com.mibevel.product.widget.MibevelCartProductView
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Payment
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter

/**
 * The order's summary (status, date, total, payment, bank slip and tracking) and then its products.
 */
class OrderDetailAdapter(
    private val context: Context,
    private val order: Order,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun printInvoice()
        fun openOrderTracking()
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Never zero: an order without products still shows its header.
     */
    override fun getItemCount() = 1 + order.products.size

    override fun getItemViewType(position: Int) = if (position == 0) HEADER else PRODUCT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(if (viewType == HEADER) LayoutInflater.from(context).inflate(R.layout.adapter_order_detail_header, parent, false)
        else MibevelCartProductView(context).apply {
            // Read from StoreConfig once per created view, not on each bind.
            setHideProductPrice(StoreConfig.getBoolean(ConfigurationEnum.hideProductPriceInOrders))
            setHideProductImage(StoreConfig.getBoolean(ConfigurationEnum.hideProductImageInOrders))
        })

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // Product rows are recognised by their view class and the early return skips the header
        // binding; position 3 binds products[2].
        if (view is MibevelCartProductView) return view.setCartProduct(order.products[position - 1])
        view.findViewById<TextView>(R.id.order_detail_status).text = order.statusDescription
        view.findViewById<TextView>(R.id.order_detail_date).text =
            context.getString(R.string.orders_date, DateFormatter.format(context, order.createDate, DateFormatter.Type.DATE_ONLY))
        view.findViewById<TextView>(R.id.order_detail_total).text = PriceFormatter.format(order.total)
        // Only the first payment entry is shown; with none the text becomes null.
        view.findViewById<TextView>(R.id.order_detail_payment).text = order.paymentData.firstOrNull()?.successMessage
        view.findViewById<View>(R.id.order_detail_print_invoice).apply {
            // The print button is visible only when the first payment is a bank invoice; the
            // listener is set either way.
            visibility = if (order.paymentData.firstOrNull()?.type == Payment.PaymentType.BankInvoice) View.VISIBLE else View.GONE
            setOnClickListener { listener.printInvoice() }
        }
        view.findViewById<View>(R.id.order_detail_track).apply {
            // The tracking button is shown only for a non-empty openInBrowserUrl.
            visibility = if (order.openInBrowserUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { listener.openOrderTracking() }
        }
    }

    companion object {
        private const val HEADER = 0
        private const val PRODUCT = 1
    }
}
