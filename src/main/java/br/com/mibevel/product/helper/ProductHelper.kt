/*
 * Chooses which SKU and seller to treat as available. The SKU is the one with the lowest order
 * among those having a seller with stock and a positive price, otherwise the first SKU. The seller
 * is that SKU's first seller with a positive price, otherwise a placeholder priced at zero.
 */
package br.com.mibevel.product.helper

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Seller
import br.com.mibevel.provider.model.Sku

object ProductHelper {

    fun getSkuAvailable(product: Product): Sku {
        // This fallback throws if the product has no SKUs.
        var sku = product.skus[0]

        val list = product.skus.filter {
            it.sellers.any { it.Quantity > 0 && it.Price > 0.0f }
        }

        list.minByOrNull { it.order }?.let {
            sku = it
        }

        return sku
    }

    fun getSellerAvailable(sku: Sku): Seller {
        val fakeSeller = Seller()
        fakeSeller.Price = 0.0f

        return sku.sellers.find { it.Price > 0.0f } ?: fakeSeller
    }

    fun getSellerAvailable(product: Product): Seller {
        return ProductHelper.getSellerAvailable(ProductHelper.getSkuAvailable(product))
    }
}
