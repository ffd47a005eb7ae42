/*
 * Binds a mutable list of orders to RecyclerView rows. Each row shows the order's id, status, date
 * and total, up to two product views, a count of any further items, an invoice button and a
 * tracking block. Clicks on a row, the invoice button and the tracking block go to the Listener
 * with the bound order, while the copy view puts the order id on the clipboard. The list is
 * replaced through the orders setter, extended with addOrders or emptied with clearOrders, and
 * each change is followed by its matching notify call. Two store settings hide product images and
 * prices: the image setting is read once per adapter, the price setting on every bind.
 */
package br.com.mibevel.orders.presentation.list

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.orders.R
import br.com.mibevel.product.widget.MibevelCartProductView
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.helper.KeyboardHelper

class OrderListAdapter (private val context: Context, private val listener: Listener) : RecyclerView.Adapter<OrderListAdapter.Holder>() {
    /**
     * Assigning swaps the reference and redraws every row. addOrders and clearOrders then change
     * that same list in place, so a caller still holding it sees those changes.
     */
    var orders: MutableList<Order> = mutableListOf()
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    /**
     * Read on first use, which is when the first Holder is created. A later change to this setting
     * only reaches adapters created afterwards.
     */
    private val hideProductImage: Boolean by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.hideProductImageInOrders)
    }

    interface Listener {
        fun onItemClick(order: Order)
        fun printInvoice(order: Order)
        fun trackCodeButton(order: Order)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.orders_list_row, parent, false)
        return Holder(v)
    }

    override fun getItemCount(): Int {
        return orders.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Rows are never reused, so each bind starts from a freshly inflated layout. This is why
        // the steps below can set some views in only one branch (the second product and the
        // quantity line are only ever made visible) without state from another order showing. If
        // rows were reused, each branch would also have to reset the views it leaves alone.
        holder.setIsRecyclable(false)
        val order = orders[position]

        holder.itemView.setOnClickListener { view -> listener.onItemClick(order) }
        holder.copyOrder.setOnClickListener { KeyboardHelper.copyToClipBoard(context, order.orderId, context.getString(R.string.order_list_copy_order)) }

        holder.title.text = context.resources.getString(R.string.orders_title_id, order.orderId)

        if (order.statusDescription != null) {
            holder.status.text = order.statusDescription

            // A null status or one equal to "canceled" in any case gets the alert red, and any
            // other status gets the highlight colour. When statusDescription is null, neither text
            // nor colour is set.
            if (order.status != null && !order.status.equals("canceled", ignoreCase = true)) {
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.highlight_text))
            } else {
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.red_alert))
            }
        }

        holder.date.text = context.resources.getString(R.string.orders_date, DateFormatter.format(context, order.createDate, DateFormatter.Type.DATE_ONLY))
        holder.total.text = PriceFormatter.format(order.total)

        // With 1 product only the first view is filled, and 2 products add the second view. With 5
        // products, products three to five are summed into the quantity line. A null list leaves
        // the product views as inflated, and an empty list hides the first view.
        if (order.products != null) {
            if (order.products.size > 0) {
                if (order.products.size > 2)
                    showQuantityProducts(holder, order)
                if (order.products.size > 1)
                    showSecondProduct(holder, order)

                showFirstProduct(holder, order)
            } else {
                holder.firstProductLayout.visibility = View.GONE
            }
        }

        holder.print_invoice.setOnClickListener { listener.printInvoice(order) }

        // Shown only for a known, non-canceled status with exactly one payment entry whose url is
        // non-empty. Two payment entries hide the button even if both have urls.
        if(order.status != null && !order.status.equals("canceled", true) && order.paymentData != null && order.paymentData.size == 1 && !TextUtils.isEmpty(order.paymentData[0].url)
        ) {
            holder.print_invoice.visibility = View.VISIBLE
        } else {
            holder.print_invoice.visibility = View.GONE
        }

        // Only a null package list hides the tracking container. An empty list, or a first package
        // without code or courier, leaves the container as inflated, with no text and no click
        // handler.
        if (order.packages == null) {
            holder.track_order_container.visibility = View.GONE
        }

        // Only the first package is used, and both its code and its courier must be non-empty
        // before the code is shown and the click is wired.
        if (order.packages != null && order.packages.isNotEmpty() && !TextUtils.isEmpty(order.packages[0].trankingCode) && !TextUtils.isEmpty(order.packages[0].courier)) {
            holder.tracking_number.text = order.packages[0].trankingCode

            holder.track_order_container.setOnClickListener({ view ->
                listener.trackCodeButton(order)
            })
        }
    }

    fun addOrders(ordersToAdd: List<Order>) {
        // Taken before the add: the index where the new orders start.
        val position = itemCount
        this.orders.addAll(ordersToAdd)
        this.notifyItemRangeInserted(position, ordersToAdd.size)
    }

    fun clearOrders() {
        // The list is cleared in place, which also empties any list reference a caller passed to
        // the setter.
        this.orders.clear()
        this.notifyDataSetChanged()
    }

    private fun showQuantityProducts(holder: Holder, order: Order) {
        var quantTotal = 0

        // Starts at index 2 because the first two products have their own views. Each further
        // product adds the Quantity of the first seller of its first sku, or 1 when either list is
        // empty. Example: a third product with quantity 2 and a fourth with no skus give 3.
        for (i in 2 until order.products.size) {
            val productWithWarranty = order.products[i]
            var productQuantity = 1
            if (productWithWarranty.skus.isNotEmpty() && productWithWarranty.skus[0].sellers.isNotEmpty()) {
                productQuantity = productWithWarranty.skus[0].sellers[0].Quantity
            }
            quantTotal += productQuantity
        }

        holder.productsQuantity.visibility = View.VISIBLE
        // quantTotal both picks the plural form and fills the number in the text.
        holder.productsQuantity.text = context.resources.getQuantityString(
                R.plurals.orders_quantity,
                quantTotal,
                quantTotal
        )
    }

    private fun showSecondProduct(holder: Holder, order: Order) {
        val secondProductWithWarranty = order.products[1]

        holder.secondProductLayout.visible()
        holder.secondProductLayout.setHideProductPrice(configHideProductPrice)
        holder.secondProductLayout.setCartProduct(secondProductWithWarranty)

    }

    private fun showFirstProduct(holder: Holder, order: Order) {
        val firstProductWithWarranty = order.products[0]
        holder.firstProductLayout.setHideProductPrice(configHideProductPrice)
        holder.firstProductLayout.setCartProduct(firstProductWithWarranty)
    }

    /**
     * Because this is a getter, the setting is read again on every bind, unlike hideProductImage.
     */
    private val configHideProductPrice: Boolean get() = StoreConfig.getBoolean(ConfigurationEnum.hideProductPriceInOrders)

    /**
     * Looks up every row view once, when the row is created. The class is inner so it can apply
     * the adapter's hideProductImage here instead of on each bind.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title : TextView
        val copyOrder: View
        val firstProductLayout: MibevelCartProductView
        val secondProductLayout: MibevelCartProductView
        val productsQuantity: TextView
        val status: TextView
        val date: TextView
        val total: TextView
        val print_invoice: View
        val track_order_container: LinearLayout
        val tracking_number: TextView
        val button_tracking_number: TextView
        val paymentByBankDepositDescription : TextView
        val paymentByBankDepositBlock : View

        init {
            title = itemView.findViewById(R.id.orders_list_row_title)
            copyOrder = itemView.findViewById(R.id.orders_list_row_copy_order)
            firstProductLayout = itemView.findViewById(R.id.orders_list_row_first_product)
            secondProductLayout = itemView.findViewById(R.id.orders_list_row_second_product)
            productsQuantity = itemView.findViewById(R.id.orders_list_row_quantity_products)
            status = itemView.findViewById(R.id.orders_list_row_status)
            date = itemView.findViewById(R.id.orders_list_row_date)
            total = itemView.findViewById(R.id.orders_list_row_total)
            track_order_container = itemView.findViewById(R.id.track_order_container)
            tracking_number = itemView.findViewById(R.id.tracking_number)
            button_tracking_number = itemView.findViewById(R.id.button_tracking_number)
            print_invoice = itemView.findViewById(R.id.print_invoice)
            paymentByBankDepositDescription = itemView.findViewById(R.id.order_payment_by_bank_deposit_detail)
            paymentByBankDepositBlock = itemView.findViewById(R.id.order_payment_by_bank_deposit)

            firstProductLayout.setHideProductImage(hideProductImage)
            secondProductLayout.setHideProductImage(hideProductImage)
        }
    }
}
