/*
 * Pairs a search screen with its presenter: the presenter runs searches and saves or removes past
 * queries. It answers only through the View's setters, loading toggles and error calls, so the
 * screen holds no search logic of its own.
 */
package br.com.mibevel.base.search.presentation.search

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.TopSearchesResult

interface SearchContract {

    interface View {
        fun showSmallLoading()
        fun dismissSmallLoading()
        fun setRecentSearch(search: List<String>)
        fun setPopularSearch(search: List<String>)
        fun setProducts(products: List<Product>)
        fun setSuggestions(suggestions: List<String>)
        fun setTopSearches(recentSearcher: TopSearchesResult)
        fun showSearchResult(criteria: SearchCriteria)
        fun showProductNotFoundError()
        fun dismissLoadingDialog()
        fun showError(error: MibevelError)
    }

    interface Presenter {
        fun init()
        fun search(query: String)
        /**
         * Callers that leave out saveQuery pass false.
         */
        fun openSearch(query: String, saveQuery: Boolean = false)
        fun saveSearchQuery(query: String)
        fun removeSearchQuery(query: String)
        fun openSearchByEan(ean: String)
        fun hasIntelligentSearch(): Boolean
    }
}
