/*
 * A LinearLayout that inflates the product kit layout and lists the given products in its
 * RecyclerView, passing the optional listener to the adapter.
 */
package br.com.mibevel.base.product

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.product.R
import br.com.mibevel.provider.model.Product

/**
 * Only a code constructor exists, so the lint check about constructors used for XML inflation is
 * suppressed.
 */
@SuppressLint("ViewConstructor")
class MibevelProductKit(context: Context, products: List<Product>?, productKitListener: ProductKitListener? = null) : LinearLayout(context) {

    init {
        View.inflate(context, R.layout.widget_product_kit_list, this)

        val productKitListRecyclerView = findViewById<RecyclerView>(R.id.product_kit_recyclerView)
        // If products is null, no adapter is set and the list shows nothing.
        products?.let { productKitListRecyclerView.adapter = ProductKitAdapter(it, productKitListener) }
        // Lets an enclosing scroll container move the list with the page.
        productKitListRecyclerView.isNestedScrollingEnabled = false
    }
}
