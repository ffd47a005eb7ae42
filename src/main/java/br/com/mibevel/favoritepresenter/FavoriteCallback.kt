/*
 * Success and error callback pairs for favourites requests: SearchReturn receives a page of
 * favourites, FavoriteReturn the answer to adding or removing one.
 */
package br.com.mibevel.favoritepresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.provider.model.SearchResult

interface FavoriteCallback {

    interface SearchReturn {
        fun returnSuccess(result: SearchResult)
        fun returnError(error: MibevelError)
    }

    interface FavoriteReturn {
        fun returnSuccess(result: ReturnMessage)
        fun returnError(error: MibevelError)
    }
}
