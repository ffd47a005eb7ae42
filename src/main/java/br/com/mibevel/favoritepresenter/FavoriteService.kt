/*
 * Posts favourites requests to the configured service URL, each with a body map whose first entry
 * is the current client's token followed by the call's own fields. Replies are parsed into
 * SearchResult or ReturnMessage and routed to the matching callback method. Adding and removing
 * share one helper that differs only in the final URL segment.
 */
package br.com.mibevel.favoritepresenter

import android.content.Context
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.ClientUtils

/**
 * The logged client's favourite products, by their real id; each body carries the client's token.
 */
class FavoriteService private constructor() {

    /**
     * Size and Offset go into the body unchanged, after the token.
     */
    fun getFavorites(size: Int, offset: Int, callback: FavoriteCallback.SearchReturn) {
        Service.post("${MibevelServiceConfig.url}/favorite/list", body("Size" to size, "Offset" to offset),
            ServiceCallback.create<SearchResult>(callback::returnSuccess, callback::returnError))
    }

    fun addFavorite(productRealId: String?, callback: FavoriteCallback.FavoriteReturn) = change("add", productRealId, callback)

    fun removeFavorite(productRealId: String?, callback: FavoriteCallback.FavoriteReturn) = change("remove", productRealId, callback)

    /**
     * Both add and remove send only the token and ProductId; a null id is sent as a null value.
     */
    private fun change(path: String, productRealId: String?, callback: FavoriteCallback.FavoriteReturn) {
        Service.post("${MibevelServiceConfig.url}/favorite/$path", body("ProductId" to productRealId),
            ServiceCallback.create<ReturnMessage>(callback::returnSuccess, callback::returnError))
    }

    /**
     * A missing client gives a null token rather than an error; entries keep their order, and a
     * later key also named Token would replace the first.
     */
    private fun body(vararg values: Pair<String, Any?>) = mapOf("Token" to ClientUtils.get()?.token, *values)

    companion object {
        private val instance = FavoriteService()

        @JvmStatic
        fun getInstance(context: Context): FavoriteService = instance
    }
}
