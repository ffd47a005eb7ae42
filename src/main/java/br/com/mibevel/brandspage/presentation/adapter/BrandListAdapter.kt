/*
 * Keeps the full sorted brand list and a flat rows list built from it, where a String row is a
 * letter header and a Brand row is a brand. setBrandList sorts by the unaccented lowercase name
 * and rebuilds the rows with an empty filter. filterItems always rebuilds from the full kept list,
 * so successive filters never compound. The row's type decides both its view type and what the
 * fast scroller's bubble shows.
 */
package br.com.mibevel.brandspage.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.libs.HeaderItemViewType
import br.com.mibevel.brandspage.libs.RecyclerViewFastScroller
import br.com.mibevel.brandspage.presentation.brandlist.BrandListContract
import br.com.mibevel.brandspage.utils.unaccent

/**
 * The brands from A to Z, each letter opened by a header row; the filter keeps the brands whose
 * name holds the text, ignoring case and accents.
 */
class BrandListAdapter(private val view: BrandListContract.View) :
    RecyclerView.Adapter<BrandListAdapter.ViewHolder>(), RecyclerViewFastScroller.BubbleTextGetter {

    private var brands: List<Brand> = emptyList()
    private var rows: List<Any> = emptyList()

    fun setBrandList(brands: List<Brand>) {
        // groupBy keeps first-seen order, so this sort is what puts the letter groups in order.
        this.brands = brands.sortedBy { key(it.name) }
        filterItems("")
    }

    fun filterItems(text: String) {
        val filter = key(text.trim())
        // An empty filter keeps every brand, since contains("") is true.
        rows = brands.filter { key(it.name).contains(filter) }
            .groupBy { letter(it.name) }
            .flatMap { (letter, brands) -> listOf(letter) + brands }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int =
        if (rows[position] is Brand) HeaderItemViewType.ITEM.index else HeaderItemViewType.HEADER.index

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = if (viewType == HeaderItemViewType.HEADER.index) R.layout.item_brand_header else R.layout.item_brand
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows[position]
        // Headers reuse the brand_name TextView, so both layouts need a view with that id.
        holder.name.text = (row as? Brand)?.name ?: row.toString()
        // Only brand rows get a click listener; headers never inherit a stale one, because headers
        // and brands use different view types and so never share holders.
        if (row is Brand) holder.itemView.setOnClickListener { view.onBrandClick(row) }
    }

    override fun getTextToShowInBubble(position: Int): String =
        rows[position].let { if (it is Brand) letter(it.name) else it.toString() }

    private fun key(text: String) = text.unaccent().lowercase()

    private fun letter(name: String): String =
        name.unaccent().firstOrNull()?.uppercaseChar()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#"

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.brand_name)
    }
}
