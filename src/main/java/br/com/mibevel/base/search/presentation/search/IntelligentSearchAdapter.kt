/*
 * Binds SearchAutoComplete items with the text row layout, whose remove icon is always hidden
 * here. Taps on term rows hand the name to SearchAdapterListener.onClickText.
 */
package br.com.mibevel.base.search.presentation.search

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.SearchAutoComplete

/**
 * Rows of the intelligent search: type 2 is a title, type 3 a term that is searched when tapped.
 */
class IntelligentSearchAdapter(private val items: MutableList<SearchAutoComplete>, private val listener: SearchAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_search_text, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Any type other than 2 is treated as a term: normal weight and clickable.
        val title = item.type == 2
        holder.itemView.findViewById<TextView>(R.id.search_text).apply {
            text = item.name
            setTypeface(null, if (title) Typeface.BOLD else Typeface.NORMAL)
        }
        holder.itemView.findViewById<View>(R.id.search_remove).visibility = View.GONE
        // Title rows get a null listener, so a recycled view loses any earlier click; a null name
        // searches for the empty string.
        holder.itemView.setOnClickListener(if (title) null else View.OnClickListener { listener.onClickText(item.name ?: "") })
    }
}
