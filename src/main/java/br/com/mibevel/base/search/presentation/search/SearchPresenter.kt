/*
 * Drives a search screen: it fetches popular, top and autocomplete results through SearchService
 * and pushes them to the view, and keeps recent queries as a JSON list in shared preferences. init
 * picks which lists to show first. search sends one autocomplete request per query and marks the
 * previous request's observer as cancelled, so a late reply is dropped. openSearch,
 * saveSearchQuery and removeSearchQuery read and rewrite the stored recent list through
 * getLatestSearch. The view must also implement LoadingDialogInterface, because several methods
 * cast it.
 */
package br.com.mibevel.base.search.presentation.search

import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.model.TopSearchesResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchCallback
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.putJson
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

open class SearchPresenter(val view: SearchContract.View) : SearchContract.Presenter {

    /**
     * Observer of the most recent autocomplete request, kept so the next search can mark it
     * cancelled.
     */
    private var lastSearch: SearchObserver? = null

    companion object {
        const val KEY_SEARCH_QUERY_CACHE = "cachedList"
        private const val MAX_ITEMS_SEARCH_CACHE = 5

        /**
         * Adds a cancel flag that the observer's callbacks check before touching the view.
         */
        abstract class SearchObserver : ServiceObserver<SearchResult>(SearchResult::class.java) {
            var cancel: Boolean = false
        }
    }

    private val hasIntelligentSearch = StoreConfig.getBoolean(ConfigurationEnum.intelligentSearch)
    /**
     * Set only when top searches load successfully, so after an error a later init asks again.
     */
    private var hasTopSearchesResult = false

    /**
     * When the popular list is enabled, recent searches are shown only if that request fails;
     * otherwise they are shown straight away if any exist.
     */
    override fun init() {
        if (StoreConfig.getBoolean(ConfigurationEnum.showPopularListOnSearch)) {
            (view as LoadingDialogInterface).showLoadingDialog()

            SearchService.getInstance().getPopularSearch(object : ServiceObserver<List<String>>(List::class.java as Class<List<String>>) {
                override fun onSuccess(result: List<String>) {
                    view.dismissLoadingDialog()
                    view.setPopularSearch(result)
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    if (getLatestSearch().isNotEmpty()) {
                        showRecentSearch()
                    }
                }
            })
        } else if (getLatestSearch().isNotEmpty()) {
            showRecentSearch()
        }

        if (hasIntelligentSearch)
            topSearches()
    }

    /**
     * Queries shorter than 4 characters are ignored. When intelligent search is on, this only
     * cancels the pending request and sends no new one.
     */
    override fun search(query: String) {
        if (query.length < 4)
            return

        lastSearch?.apply {
            cancel = true
        }

        if (!hasIntelligentSearch) {
            normalSearch(query)
        }
    }

    private fun normalSearch(query: String) {
        // A reply that arrives after a newer search has started sees cancel set and neither hides
        // the loading indicator nor updates the view.
        val search = object : SearchObserver() {
            override fun onSuccess(result: SearchResult) {
                if (cancel) return

                view.dismissSmallLoading()
                onSearchResult(result)
            }

            override fun onError(error: MibevelError) {
                if (cancel) return

                view.dismissSmallLoading()
                view.showError(error)
            }
        }

        lastSearch = search

        view.showSmallLoading()

        // Autocomplete asks for at most 5 results.
        val searchCriteria = createSearchCriteria(query).apply {
            autoComplete = true

            size = 5
        }

        doSearch(searchCriteria, search)
    }

    override fun openSearch(query: String, saveQuery: Boolean) {
        ExternalApis.sendSearchReturn(query)

        if (saveQuery)
            saveSearchQuery(query)

        view.showSearchResult(createSearchCriteria(query))
    }

    /**
     * Puts the query at the front of the stored list and keeps at most MAX_ITEMS_SEARCH_CACHE
     * entries.
     */
    override fun saveSearchQuery(query: String) {
        if (query.isEmpty()) return

        //get the current list
        val newList = getLatestSearch().toMutableList()

        newList.add(0, query)

        var listAux: List<String> = newList

        if (newList.size > MAX_ITEMS_SEARCH_CACHE) {
            // Keeps exactly MAX_ITEMS_SEARCH_CACHE (5) entries, newest first.
            listAux = newList.take(MAX_ITEMS_SEARCH_CACHE)
        }

        // toSet keeps the first copy of each entry in order, so a repeated query moves to the
        // front. For example, saving "c" on [a,b,c,d,e] gives [c,a,b,c,d] after take and then
        // [c,a,b,d], so only 4 entries are left.
        val serializedList = listAux.toSet()

        MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance()).edit().apply {
            putJson(KEY_SEARCH_QUERY_CACHE, serializedList)
            apply()
        }
    }

    /**
     * Only the first matching entry is removed. The list is stored without the set step used when
     * saving.
     */
    override fun removeSearchQuery(query: String) {
        if (query.isEmpty()) return

        //get the current list
        val newList = getLatestSearch().toMutableList()

        newList.remove(query)

        MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance()).edit().apply {
            putJson(KEY_SEARCH_QUERY_CACHE, newList)
            apply()
        }
    }

    /**
     * Runs a barcode search only to learn whether it succeeds; on success it opens results with
     * the same criteria and ignores the returned result.
     */
    override fun openSearchByEan(ean: String) {
        (view as LoadingDialogInterface).showLoadingDialog()

        val criteria = SearchCriteria().apply { this.ean = ean }

        doSearch(criteria, object : ServiceObserver<SearchResult>(SearchResult::class.java) {
            override fun onSuccess(result: SearchResult) {
                view.dismissLoadingDialog()
                view.showSearchResult(criteria)
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    override fun hasIntelligentSearch() = hasIntelligentSearch

    /**
     * Open so that subclasses can send the request somewhere else; both normalSearch and
     * openSearchByEan go through it.
     */
    protected open fun doSearch(criteria: SearchCriteria, callback: ServiceObserver<SearchResult>) {
        SearchService.getInstance().search(criteria, callback)
    }

    /**
     * Fetches top searches only once per presenter instance, because the flag skips any call after
     * a success.
     */
    private fun topSearches() {
        if (hasTopSearchesResult) {
            return
        }

        (view as LoadingDialogInterface).showLoadingDialog()

        val topSearchReturn = object : SearchCallback.TopSearchesReturn {
            override fun returnSuccess(result: TopSearchesResult) {
                view.dismissLoadingDialog()
                view.setTopSearches(result)
                hasTopSearchesResult = true
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        }

        SearchService.getInstance().getRecentSearches(topSearchReturn)
    }

    internal fun showRecentSearch() {
        val searchTerms = getLatestSearch()
        view.setRecentSearch(searchTerms)
    }

    /**
     * Returns an empty list when nothing is stored, when parsing fails or when the parse gives
     * null, so callers never get null.
     */
    internal fun getLatestSearch(): List<String> {
        val preferences = MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance())

        return try {
            val gson = Gson()
            gson.fromJson<List<String>>(
                    preferences.getString(KEY_SEARCH_QUERY_CACHE, "") ?: "",
                    object : TypeToken<List<String>>() {}.type
            )
        } catch (exception: Exception) {
            null
        } ?: listOf()
    }

    private fun createSearchCriteria(query: String) = SearchCriteria().apply {
        this.query = query
    }

    /**
     * Non-empty products win. Otherwise terms, if present, are shown as suggestions. Otherwise the
     * empty or missing product list is passed on as an empty list.
     */
    private fun onSearchResult(result: SearchResult) {
        if (result.products?.isNotEmpty() == true) {
            view.setProducts(result.products ?: listOf())
            return
        }

        if (result.terms != null) {
            view.setSuggestions(result.terms ?: listOf())
            return
        }

        view.setProducts(result.products ?: listOf())
    }

}
