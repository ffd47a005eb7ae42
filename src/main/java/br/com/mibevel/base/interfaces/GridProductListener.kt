package br.com.mibevel.base.interfaces

import br.com.mibevel.provider.model.Product

/**
 * What a product grid cell asks of its screen: open the product, add it to the cart or a list, and
 * the product's quantity and total in the cart.
 */
interface GridProductListener {
    fun clickAddCart(product: Product?)
    fun clickAddList(product: Product?)
    fun clickItem(product: Product?)
    fun changeCartQuantity(product: Product?, quantity: Int, onSuccess: (() -> Unit)?, onError: (() -> Unit)?, origin: String?)
    fun getProductQuantityInCart(product: Product?): Int
    fun getProductTotalInCart(product: Product?): Float
}
