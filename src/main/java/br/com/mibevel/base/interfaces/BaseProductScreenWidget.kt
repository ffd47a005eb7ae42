package br.com.mibevel.base.interfaces

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * A product screen widget that follows the sku chosen on the screen.
 */
interface BaseProductScreenWidget {
    fun onSelectSku(product: Product, sku: Sku)
    fun onDeselectSku(product: Product)
}
