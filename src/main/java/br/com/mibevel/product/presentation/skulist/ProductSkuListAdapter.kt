package br.com.mibevel.product.presentation.skulist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.product.R
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.utils.ui.formatter.PriceFormatter

/**
 * One row per sku: its name, price and a quantity stepper up to the sku's stock.
 */
class ProductSkuListAdapter(private val product: Product, private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = listOf<Pair<Int, Sku>>()

    fun setItems(items: List<Pair<Int, Sku>>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_sku_list_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (quantity, sku) = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.sku_list_item_name).text = sku.name ?: product.name
        view.findViewById<TextView>(R.id.sku_list_item_price).text = PriceFormatter.format(ProductHelper.getSellerAvailable(sku).Price)
        view.findViewById<TextView>(R.id.sku_list_item_quantity).text = quantity.toString()
        val stock = sku.sellers.maxOfOrNull { it.Quantity } ?: 0
        view.findViewById<TextView>(R.id.sku_list_item_minus).apply {
            isEnabled = quantity > 0
            setOnClickListener { change(holder, quantity - 1) }
        }
        view.findViewById<TextView>(R.id.sku_list_item_plus).apply {
            isEnabled = quantity < stock
            setOnClickListener { change(holder, quantity + 1) }
        }
    }

    private fun change(holder: RecyclerView.ViewHolder, quantity: Int) {
        val position = holder.adapterPosition
        items = items.toMutableList().also { it[position] = quantity to it[position].second }
        notifyItemChanged(position)
        listener.onChangeQuantity(position, quantity)
    }

    interface Listener {
        fun onChangeQuantity(position: Int, quantity: Int)
    }
}
