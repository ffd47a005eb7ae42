/*
 * Pairs the kit screen's presenter, which takes the launching Intent and cart requests of products
 * plus SKUs, with the view that displays the kit and its items.
 */
package br.com.mibevel.base.product.kitLook

import android.content.Intent

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

interface KitLookContract {

    interface Presenter {
        fun searchProduct(intent: Intent)
        fun addToCart(products: List<Product>, skus: List<Sku>)
    }

    interface View {
        fun showKitLook(product: Product)
        fun showItemsKitLook(products: List<Product>)
    }
}
