/*
 * Declares listener interfaces, one for each kind of search request. Each has a success method
 * typed to that request's result and an error method that takes a MibevelError. The outer class
 * holds no state and only groups them, so callers refer to them as SearchCallback.SearchReturn and
 * so on.
 */
package br.com.mibevel.searchpresenter

import br.com.mibevel.provider.model.Facet
import br.com.mibevel.provider.model.LocationProductResult
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PricesFixedReturn
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductRating
import br.com.mibevel.provider.model.ProductRatingResume
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.model.SizeBayResult
import br.com.mibevel.provider.model.TopSearchesResult

/**
 * Callback interfaces for search requests. Each one pairs a success result with a MibevelError
 * failure.
 */
class SearchCallback {
    interface SearchReturn {
        fun returnSuccess(result: SearchResult)
        fun returnError(error: MibevelError)
    }

    interface ProductReturn {
        fun returnSuccess(result: Product)
        fun returnError(error: MibevelError)
    }

    /**
     * Success takes no argument, unlike the other listeners here.
     */
    interface NotifyMeReturn {
        fun returnSuccess()
        fun returnError(error: MibevelError)
    }

    /**
     * The facets arrive as one list, and implementers should not assume that it is non-empty.
     */
    interface FacetFilterReturn {
        fun returnSuccess(result: List<Facet>)
        fun returnError(error: MibevelError)
    }

    interface RatingReturn {
        fun returnSuccess(result: List<ProductRating>)
        fun returnError(error: MibevelError)
    }

    /**
     * This is the only listener whose success result is nullable, so implementers must handle a
     * null ProductRatingResume.
     */
    interface RatingResumeReturn {
        fun returnSuccess(result: ProductRatingResume?)
        fun returnError(error: MibevelError)
    }

    interface SizeBayReturn {
        fun returnSuccess(result: SizeBayResult)
        fun returnError(error: MibevelError)
    }

    interface TopSearchesReturn {
        fun returnSuccess(result: TopSearchesResult)
        fun returnError(error: MibevelError)
    }

    interface LocationProductReturn {
        fun returnSuccess(result: LocationProductResult)
        fun returnError(error: MibevelError)
    }

    interface PriceFixedProductReturn {
        fun returnSuccess(result: PricesFixedReturn)
        fun returnError(error: MibevelError)
    }
}
