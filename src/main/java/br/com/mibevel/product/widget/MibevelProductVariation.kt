package br.com.mibevel.product.widget

import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.provider.model.OrderVariation

/**
 * A selector of one variation of a product (or of its quantity). selected is the value chosen.
 */
interface MibevelProductVariation {
    var selected: String?
    val type: OrderVariation?

    /**
     * Shows the values of terms (nodes of this variation's level, trailing nulls ignored), those
     * with stock choosable when enable is set. A lone value is chosen at once and, with
     * canHideSingleVariation, the selector hides. True when a value stays chosen.
     */
    fun updateList(
        terms: Array<ProductVariationTree?>,
        enable: Boolean,
        canHideSingleVariation: Boolean,
        isCheck: Boolean,
        imageColorSku: Map<String, String>?
    ): Boolean

    interface Listener {
        fun updateSelection(index: Int, variationsInCheck: HashMap<Int, String>)
    }

    interface ListenerSimple {
        fun updateSelection(index: Int, variationsInCheck: HashMap<Int, String>?)
    }
}
