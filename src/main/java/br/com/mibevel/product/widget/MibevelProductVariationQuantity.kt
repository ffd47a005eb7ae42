package br.com.mibevel.product.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.product.R
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.provider.model.OrderVariation

/**
 * The quantity page: minus, the quantity (from 1) and plus.
 */
class MibevelProductVariationQuantity(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), MibevelProductVariation {

    override val type: OrderVariation? = null

    private val value = TextView(context).apply { gravity = Gravity.CENTER }

    override var selected: String? = "1"
        set(text) {
            field = text
            value.text = text
        }

    init {
        gravity = Gravity.CENTER
        addView(TextView(context).apply { setText(R.string.product_quantity_minus); setOnClickListener { change(-1) } })
        addView(value, LayoutParams(resources.getDimensionPixelSize(R.dimen.product_quantity_width), LayoutParams.WRAP_CONTENT))
        addView(TextView(context).apply { setText(R.string.product_quantity_plus); setOnClickListener { change(1) } })
        value.text = selected
    }

    private fun change(step: Int) {
        selected = ((selected?.toIntOrNull() ?: 1) + step).coerceAtLeast(1).toString()
    }

    override fun updateList(
        terms: Array<ProductVariationTree?>,
        enable: Boolean,
        canHideSingleVariation: Boolean,
        isCheck: Boolean,
        imageColorSku: Map<String, String>?
    ) = false
}
