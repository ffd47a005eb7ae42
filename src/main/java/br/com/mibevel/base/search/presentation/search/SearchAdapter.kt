/*
 * Holds one list of Row values, replaced wholesale by each setter, and shows it with two layouts
 * chosen by getItemViewType. A Row with a product is a product row; any other row is a header or a
 * text, and a text is removable only under the latest-searches header. Taps go to
 * SearchAdapterListener, which removes a query, searches a text or opens a product.
 */
package br.com.mibevel.base.search.presentation.search

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.provider.model.Product
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.bumptech.glide.Glide

/**
 * The search screen's rows: a titled list of texts (recent searches, which can be removed, or
 * popular ones), the suggested terms or the products found while typing.
 */
class SearchAdapter(private val context: Context, private val listener: SearchAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * text is null only in product rows; header rows are bold and not clickable.
     */
    private class Row(val text: String? = null, val product: Product? = null, val header: Boolean = false, val removable: Boolean = false)

    private var rows = mutableListOf<Row>()

    fun setSeparatedTexts(texts: List<String>, header: String) {
        /**
         * Removability comes from comparing the header text with the latest-searches resource, so
         * rows under any other header get no remove icon.
         */
        val removable = header == context.getString(R.string.text_latest_searches)
        show(listOf(Row(header, header = true)) + texts.map { Row(it, removable = removable) })
    }

    fun setResultProducts(products: List<Product>) = show(products.map { Row(product = it) })

    fun setResultTexts(texts: List<String>) = show(texts.map { Row(it) })

    fun removeAndRefreshSearchQuery(query: String, header: String) {
        // Removes every non-header row with that text, duplicates included. If only the header is
        // left, e.g. a header with a single search that was removed, the list empties so no lone
        // title remains.
        rows.removeAll { !it.header && it.text == query }
        if (rows.size == 1 && rows[0].text == header) rows.clear()
        notifyDataSetChanged()
    }

    private fun show(list: List<Row>) {
        rows = list.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * 0 is a text row and 1 a product row; onCreateViewHolder picks the layout from it.
     */
    override fun getItemViewType(position: Int) = if (rows[position].product == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(context).inflate(if (viewType == 0) R.layout.adapter_search_text else R.layout.adapter_search_product, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        val product = row.product
        if (product == null) {
            view.findViewById<TextView>(R.id.search_text).apply {
                text = row.text
                setTypeface(null, if (row.header) Typeface.BOLD else Typeface.NORMAL)
            }
            view.findViewById<View>(R.id.search_remove).apply {
                visibility = if (row.removable) View.VISIBLE else View.GONE
                // Set on every text row, but it can only be tapped where the icon is visible.
                setOnClickListener { listener.onRemoveSearchQuery(row.text!!) }
            }
            view.setOnClickListener(if (row.header) null else View.OnClickListener { listener.onClickText(row.text!!) })
        } else {
            view.findViewById<TextView>(R.id.search_product_name).text = product.name
            view.findViewById<TextView>(R.id.search_product_price).text =
                if (product.skus.isEmpty()) "" else PriceFormatter.format(ProductHelper.getSellerAvailable(product).Price)
            val image = view.findViewById<ImageView>(R.id.search_product_image)
            Glide.with(image).load(product.skus.firstOrNull()?.images?.firstOrNull()?.getUrl(120, 120)).into(image)
            view.setOnClickListener { listener.openProduct(product) }
        }
    }
}
