/*
 * Callbacks through which kit look rows report a chosen SKU and checkbox changes.
 */
package br.com.mibevel.base.product.kitLook

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

interface ProductKitLookListener {
    fun onClickSku(sku: Sku)
    fun onItemSelected(checked: Boolean, product: Product)
}
