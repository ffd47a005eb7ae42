/*
 * A base RecyclerView adapter for the filter screen: it owns the item list and the row click
 * wiring, while subclasses create holders and fill in their views. Assigning items redraws every
 * row, and each bound row reports its item to the Listener.
 */
package br.com.mibevel.utils.base.presentation.filter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ListFilterAdapter<T>(private val listener: Listener<T>) : RecyclerView.Adapter<ListFilterAdapter.Holder>() {

    open class Holder(view: View) : RecyclerView.ViewHolder(view)

    interface Listener<T> {
        fun onItemClick(item: T);
    }

    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]

        // Subclasses that override this method must call super to keep rows clickable; the lambda
        // captures the item bound at that moment.
        holder.itemView.setOnClickListener { listener.onItemClick(item) }
    }
}
