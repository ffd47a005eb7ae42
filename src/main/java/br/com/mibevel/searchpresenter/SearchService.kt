/*
 * A process-wide singleton that sends catalogue requests through Service, each to a path under
 * MibevelServiceConfig.url. Methods taking a ServiceObserver let it parse the answer. Methods
 * taking a SearchCallback interface are adapted with ServiceCallback.create, which parses into the
 * named result type and forwards to the callback's returnSuccess and returnError.
 */
package br.com.mibevel.searchpresenter

import android.content.Context
import br.com.mibevel.product.model.DTOGetGifts
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.provider.model.LocationProductResult
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PricesFixedReturn
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.model.TopSearchesResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The catalogue's requests: searches, suggestions, skus and what the product screen shows of a sku.
 */
class SearchService private constructor() {

    /**
     * Posts criteria; its offset and size choose the page, as SearchResultActivity sets them.
     */
    fun search(criteria: SearchCriteria, callback: ServiceObserver<SearchResult>) {
        Service.post("${url()}/Search", criteria, ServiceCallback.create(callback))
    }

    fun getPopularSearch(callback: ServiceObserver<List<String>>) {
        Service.get("${url()}/Search/popular", ServiceCallback.create(callback))
    }

    fun getRecentSearches(callback: SearchCallback.TopSearchesReturn) {
        Service.get("${url()}/Search/topsearches", ServiceCallback.create<TopSearchesResult>(callback::returnSuccess, callback::returnError))
    }

    fun searchSkuIds(ids: List<String>?, callback: SearchCallback.SearchReturn) {
        // A null id list is sent as an empty list.
        Service.post("${url()}/Search/Skus", ids ?: listOf<String>(), ServiceCallback.create<SearchResult>(callback::returnSuccess, callback::returnError))
    }

    fun getLocationProductSearch(skuId: String, callback: SearchCallback.LocationProductReturn) {
        Service.get("${url()}/Search/Skus/$skuId/stock", ServiceCallback.create<LocationProductResult>(callback::returnSuccess, callback::returnError))
    }

    fun getPriceInfo(skuId: String, callback: SearchCallback.PriceFixedProductReturn) {
        Service.get("${url()}/Search/Skus/$skuId/pricesfixed", ServiceCallback.create<PricesFixedReturn>(callback::returnSuccess, callback::returnError))
    }

    fun getGifts(gifts: DTOGetGifts, callback: ServiceObserver<List<ProductGift>>) {
        Service.post("${url()}/Search/gifts", gifts, ServiceCallback.create(callback))
    }

    fun notifyMe(email: String, productId: String?, callback: SearchCallback.NotifyMeReturn) {
        // The answer text is ignored, and any success calls the no-argument returnSuccess; a null
        // productId stays a null value in the map.
        Service.post("${url()}/Search/notifyme", mapOf("Email" to email, "ProductId" to productId), object : ServiceCallback {
            override fun returnSuccess(stringReturn: String) = callback.returnSuccess()
            override fun returnError(error: MibevelError) = callback.returnError(error)
        })
    }

    /**
     * Read on every call, so a change to the configured URL applies from the next request.
     */
    private fun url() = MibevelServiceConfig.url

    companion object {
        private val instance = SearchService()

        @JvmStatic
        fun getInstance() = instance

        /**
         * Ignores context and returns the same instance as the no-argument form.
         */
        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
