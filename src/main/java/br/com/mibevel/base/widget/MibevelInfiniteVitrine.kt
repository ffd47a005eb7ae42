/*
 * Builds a two-column product grid for one category and fills it page by page from the search
 * service. Construction inflates the layout, requests the first page at offset 0 and attaches the
 * adapter. Reaching the bottom of the enclosing NestedScrollView calls loadMore, which asks for
 * the next page ten items further on. Each search callback appends its products to the adapter's
 * list and updates the running count that decides whether another page may be requested. The
 * canLoadMore flag keeps only one page request open at a time.
 */
package br.com.mibevel.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.GridProductVitrineAdapter
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.utils.ui.extensions.gone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only the constructor taking the listener, category, scroll parent and sort code is defined, so
 * it can't be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class MibevelInfiniteVitrine(context: Context,
                            private val listener: GridProductListener,
                            private val category: String,
                            private val scrollNested: NestedScrollView?,
                            private val infiniteScrollOrderBy: Int): LinearLayout(context) {

    private var adapter : GridProductVitrineAdapter? = null

    /**
     * Set true only by a successful non-empty page and cleared while a request is pending or once
     * every item has arrived.
     */
    private var canLoadMore = false
    /**
     * Item offset of the last requested page, not a page number.
     */
    private var offset : Int = 0
    /**
     * Products received so far, compared against the server's reported total.
     */
    private var total = 0

    private var loading : TextView? = null
    private var recyclerView : RecyclerView? = null
    private var relatedProductsTitle : TextView? = null
    /**
     * Callbacks still waiting for a reply; each removes itself in onSuccess or onError.
     */
    private val requests = arrayListOf<CancelableServiceObserver<SearchResult>?>()

    init {
        initializer()

    }

    private fun initializer(){
        val view = LinearLayout.inflate(context, R.layout.widget_vitrine_product_list, this)

        loading = view.findViewById(R.id.vitrine_loading)
        relatedProductsTitle = view.findViewById<View>(R.id.title_vitrine_products) as TextView
        recyclerView = view.findViewById<View>(R.id.vertical_product_list_view) as RecyclerView

        doSearch(offset, createCallback())

        adapter = GridProductVitrineAdapter(listener)
        recyclerView!!.adapter = adapter

        val manager = GridLayoutManager(view.context,2)
        recyclerView!!.layoutManager = manager

        // Load the next page once the nested scroll reaches the bottom while scrolling down
        this.scrollNested?.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            val view = this.scrollNested.getChildAt(this.scrollNested.childCount - 1)
            if (view != null) {
                val diff = view.measuredHeight - this.scrollNested.measuredHeight
                // diff is the greatest possible scroll. For example, a 3000 px child in a 1000 px
                // viewport gives 2000, so scrolling down to 2000 triggers loading.
                if (scrollY >= diff && scrollY > oldScrollY) {
                    loadMore()
                }
            }
        }
    }

    private fun doSearch(page: Int, callback: CancelableServiceObserver<SearchResult>) {
        requests.add(callback)
        offset = page

        val service = SearchService.getInstance(context)
        val criteria = SearchCriteria()
        criteria.apiQuery = "$category?map=c,c"
        criteria.brandId = criteria.productId
        criteria.autoComplete = false
        criteria.size = 10
        // Criteria size is 10, so offsets 0, 10 and 20 fetch consecutive pages.
        criteria.offset = page
        criteria.orderBy = infiniteScrollOrderBy.toString()

        service.search(criteria, callback)
    }

    abstract class CancelableServiceObserver<T>(clazz: Class<T>) : ServiceObserver<T>(clazz) {
        var cancel = false
    }

    private fun createCallback() : CancelableServiceObserver<SearchResult> {
        return object : CancelableServiceObserver<SearchResult>(SearchResult::class.java) {

            override fun onSuccess(result: SearchResult) {
                requests.remove(this)
                loading?.gone()
                // Cleanup above still runs for a cancelled request, but its products are dropped.
                if (cancel) return
                if (!result.products.isNullOrEmpty()) {
                    canLoadMore = true
                    addProducts(result)
                    // With result.total 25, pages of 10, 10 and 5 bring total to 25, which ends
                    // paging.
                    total += result.products!!.size
                    // A missing result.total counts as 0, so the first non-empty page then ends
                    // the paging.
                    if (total >= (result.total ?: 0)) {
                        canLoadMore = false
                    }
                }
            }

            override fun onError(error: MibevelError) {
                loading?.gone()
                requests.remove(this)
            }
        }
    }

    private fun addProducts(searchResult: SearchResult) {
        MainScope().launch {

            val currentListValue: List<Product> = adapter?.currentList ?: arrayListOf()

            if(currentListValue.isNotEmpty()) {

                // Copies the list off the main thread, then hands the new list to submitList back
                // on the main scope.
                val products = withContext(Dispatchers.Default) {
                    val products: MutableList<Product> = mutableListOf()

                    products.addAll(currentListValue)
                    // Inserting at the current size appends the new page after the existing
                    // products.
                    products.addAll(currentListValue.size, searchResult.products ?: listOf())

                    products
                }

                adapter?.submitList(products)

            }
            else
                adapter?.submitList(searchResult.products)
        }

        // Runs right after launch, without waiting for the coroutine to submit the list.
        loading?.visibility = View.GONE
    }

    private fun loadMore(){
        if (!canLoadMore) return
        loading?.visibility = View.VISIBLE
        // Cleared before the request so further scroll events can't start a duplicate page. After
        // an error it stays false.
        canLoadMore = false
        doSearch(offset + 10, createCallback())
    }

}
