/*
 * Shows a fixed list of ProductCondition models, one row each with its name and its value as the
 * description. The list is given once in the constructor and never replaced, so no notify calls
 * are needed.
 */
package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.ProductCondition

/**
 * The condition scale explained: each condition's name and what it means.
 */
class ProductConditionAdapter(private val conditions: List<ProductCondition>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = conditions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_product_condition, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // position indexes conditions directly; RecyclerView keeps it below getItemCount.
        holder.itemView.findViewById<TextView>(R.id.condition_name).text = conditions[position].name
        holder.itemView.findViewById<TextView>(R.id.condition_description).text = conditions[position].value
    }
}
