/*
 * Callback that ProductKitAdapter calls with the kit product that was tapped.
 */
package br.com.mibevel.base.product

import br.com.mibevel.provider.model.Product

interface ProductKitListener {
    fun onProductClick(product: Product)
}
