package br.com.mibevel.product.helper

import br.com.mibevel.provider.model.OrderVariation
import br.com.mibevel.provider.model.Sku

/**
 * One value of a variation (e.g. "Azul" of "Cor") under the values chosen for the variations before
 * it; a leaf's path picks one sku. A node keeps the sku that first reached it and is enabled when
 * that sku has stock.
 */
class ProductVariationTree(val name: String, type: OrderVariation?) {

    val type: OrderVariation = type ?: OrderVariation()
    var parent: ProductVariationTree? = null
    var skuPosition = 0
    lateinit var sku: Sku
    var enabled = false

    private val childs = mutableListOf<ProductVariationTree>()

    val childsSize get() = childs.size

    fun getNode(name: String?): ProductVariationTree? = childs.firstOrNull { it.name == name }

    fun getNode(position: Int): ProductVariationTree = childs[position]

    fun addNode(node: ProductVariationTree) {
        childs.add(node)
    }

    companion object {
        fun create() = ProductVariationTree("root", OrderVariation())
    }
}
