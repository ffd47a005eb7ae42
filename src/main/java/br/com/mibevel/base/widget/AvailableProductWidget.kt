/*
 * Linear layout that starts a location lookup for the given id as soon as it is constructed, and
 * fills itself only when a successful result comes back. The layout is inflated inside that
 * callback, so the widget has no children until then.
 */
package br.com.mibevel.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.LocationProductResult
import br.com.mibevel.utils.ui.extensions.gone

@SuppressLint("ViewConstructor")
class AvailableProductWidget constructor(
        context: Context,
        id: String
) : LinearLayout(context), AvailableContract.View {

    init {
        AvailableProductImp(this).apply {
            getLocalizationProduct(id)
        }
    }

    override fun showLocationProduct(locationProductResult: LocationProductResult) {
        LayoutInflater.from(context).inflate(R.layout.widget_location_product, this).apply {
            val view = this
            findViewById<TextView>(R.id.product_location_available).apply {

                // Picks the first balance entry with a positive quantity. For quantities [0, 3,
                // 5], the entry with 3 supplies the address. If no entry has stock, or its address
                // is null, the widget itself is hidden, because inflate with a root returns that
                // root.
                val locationProduct = locationProductResult.balance.firstOrNull { it.totalQuantity > 0 }?.warehouseAddress
                locationProduct?.let {
                    text = it
                } ?: view.gone()
            }
        }
    }
}
