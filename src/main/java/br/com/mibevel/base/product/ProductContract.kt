/*
 * Pairs a product screen's view and presenter, where the presenter fetches the product, its
 * overall ratings and its gifts, and the view shows the product, ratings, size buttons, kit
 * products or an error, or closes.
 */
package br.com.mibevel.base.product

import android.content.Intent

import br.com.mibevel.product.model.DTOGetGifts
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductRatingResume
import br.com.mibevel.provider.model.SizeBayResult
import br.com.mibevel.provider.utils.ServiceObserver

interface ProductContract {

    interface View {
        fun showRatingBar(result: ProductRatingResume)
        fun createScreen(produto: Product)
        fun hideProgressBarRatingOverall()
        fun showSizebayButtons(sizeBayResult: SizeBayResult)
        fun setKitProducts(products: List<Product>?)
        fun setProduct(product: Product)
        fun showErrorReturn(error: MibevelError)
        fun activityFinish()
    }

    interface Presenter {
        fun getRatingsOverall(product: Product)
        /**
         * Gifts are delivered to the given observer, not through a View method.
         */
        fun getGifts(dtoGetGifts: DTOGetGifts, callback: ServiceObserver<List<ProductGift>>)
        fun searchProduct(intent: Intent)
    }

}
