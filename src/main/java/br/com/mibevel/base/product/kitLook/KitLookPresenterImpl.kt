/*
 * Drives the kit screen. searchProduct decodes a Product from the intent's JSON extra and shows
 * it. It then searches the item SKU ids of the product's first SKU, and searchSkuCallback either
 * shows the products found or closes the screen. addToCart sends the chosen products and SKUs to
 * CartProductManager as one kit. Each request first shows the loading dialog, and every callback
 * path dismisses it.
 */
package br.com.mibevel.base.product.kitLook

import android.content.Intent

import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchCallback
import br.com.mibevel.searchpresenter.SearchService

import com.google.gson.Gson

class KitLookPresenterImpl(private val view: KitLookActivity) : KitLookContract.Presenter {

    private val searchSkuCallback = object : SearchCallback.SearchReturn {
        override fun returnSuccess(result: SearchResult) {
            view.dismissLoadingDialog()
            // A null or empty product list counts as no result, so the screen closes instead of
            // showing an empty kit.
            result.products?.takeUnless {
                it.isEmpty()
            }?.apply {
                view.showItemsKitLook(result.products!!)
            } ?: view.finish()
        }

        override fun returnError(error: MibevelError) {
            view.dismissLoadingDialog()
            view.finish()
        }
    }

    override fun searchProduct(intent: Intent) {
        view.showLoadingDialog()

        (Gson().fromJson(intent.getStringExtra("Product"), Product::class.java)
                ?.apply {
                    view.showKitLook(this)
                    // Only the first SKU's item ids are searched, and the answer arrives in
                    // searchSkuCallback.
                    SearchService.getInstance().searchSkuIds(skus[0].getItemsSkuIds(), searchSkuCallback)
                })
    }

    override fun addToCart(products: List<Product>, skus: List<Sku>) {
        view.showLoadingDialog()
        // Adds the kit with quantity 1 and the label product_detail. toMutableList hands the
        // manager a new list rather than skus itself.
        CartProductManager.getInstance().addProductKit(products, skus.toMutableList(), 1,
                object : ServiceObserver<Cart>(Cart::class.java) {

                    override fun onSuccess(result: Cart) {
                        view.finish()
                        view.dismissLoadingDialog()
                    }

                    override fun onError(error: MibevelError) {
                        view.dismissLoadingDialog()
                        // On failure the screen stays open and shows the error.
                        view.showError(error)
                    }
                },
                "product_detail")
    }
}
