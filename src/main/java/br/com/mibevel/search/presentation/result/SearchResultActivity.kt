/*
 * Shows results in one of two modes, chosen in onCreate from the intent. With EXTRA_CATEGORY, it
 * hides the grid and fills a scroll view with an infinite vitrine plus the banners from that
 * category's Home. Otherwise, it parses EXTRA_CRITERIA and pages the search through SearchService
 * into a two-column grid. In grid mode, load, the PaginationListener and the loading and lastPage
 * flags work together: the listener learns from isLoading and isLastPage when to hold off asking
 * for more.
 */
package br.com.mibevel.search.presentation.result

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.GridProductVitrineAdapter
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.utils.PaginationListener
import br.com.mibevel.base.widget.MibevelBannerElement
import br.com.mibevel.base.widget.MibevelBannerHorizontalCircleList
import br.com.mibevel.base.widget.MibevelBannerVideo
import br.com.mibevel.base.widget.MibevelInfiniteVitrine
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.home.manager.HomeManager
import br.com.mibevel.provider.model.BannerList
import br.com.mibevel.provider.model.BannerVideo
import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.utils.ui.MibevelBaseActivity
import com.google.gson.Gson

/**
 * The products found: a category's page (its banners, then its products, more as the page scrolls)
 * or the products of a search (EXTRA_CRITERIA), ten at a time.
 */
class SearchResultActivity : MibevelBaseActivity(), MibevelBannerElement.Listener {

    private val cartProductHelper by lazy { CartProductActivityHelper(this) }
    /**
     * The grid listener and its OpenProductHelper share cartProductHelper, so cart actions from
     * the grid and from an opened product go through one helper.
     */
    private val gridListener by lazy { FastGridProductImplement(this, cartProductHelper, OpenProductHelper(this, cartProductHelper)) }
    private val adapter by lazy { GridProductVitrineAdapter(gridListener) }
    private val list by lazy { findViewById<RecyclerView>(R.id.search_result_list) }
    private val empty by lazy { findViewById<TextView>(R.id.search_result_empty) }
    /**
     * In grid mode this is replaced by the parsed EXTRA_CRITERIA; load overwrites its offset and
     * size on every call.
     */
    private var criteria = SearchCriteria()
    /**
     * True from the start of a load until the adapter has applied the new page or the request has
     * failed.
     */
    private var loading = false
    /**
     * Set once a page comes back short or reaches the reported total, which stops further paging.
     */
    private var lastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.action_view_search)

        val scroll = findViewById<NestedScrollView>(R.id.search_result_scroll)
        val category = intent.getStringExtra(EXTRA_CATEGORY)
        if (category != null) {
            list.visibility = View.GONE
            val content = findViewById<LinearLayout>(R.id.search_result_content)
            // The vitrine is added first, and each banner is then inserted at its element index,
            // so the banners end up above it in Home order; with two elements, the banners take
            // positions 0 and 1 and the vitrine moves to 2.
            content.addView(MibevelInfiniteVitrine(this, gridListener, category, scroll, 0))
            // Elements with a Url key are parsed as BannerVideo, and every other element as a
            // BannerList with this activity as click listener. Errors are dropped, which leaves
            // only the vitrine.
            HomeManager.getInstance().getHome(category, false, ServiceObserver.create<Home>({ home ->
                home.elements.orEmpty().forEachIndexed { index, element ->
                    content.addView(if (element.has("Url")) MibevelBannerVideo(this, Gson().fromJson(element, BannerVideo::class.java), lifecycle)
                    else MibevelBannerHorizontalCircleList(this).setBanners(Gson().fromJson(element, BannerList::class.java)).setListener(this), index)
                }
            }))
        } else {
            scroll.visibility = View.GONE
            // A missing extra makes Gson return null, so the empty SearchCriteria is kept.
            criteria = Gson().fromJson(intent.getStringExtra(EXTRA_CRITERIA), SearchCriteria::class.java) ?: criteria
            val manager = GridLayoutManager(this, 2)
            list.layoutManager = manager
            list.adapter = adapter
            list.addOnScrollListener(object : PaginationListener(manager) {
                override fun getTotalPageCount() = 0
                // The next offset is the number of items already shown, e.g. 20 after two full
                // pages.
                override fun loadMoreItems() = load(adapter.itemCount)
                override fun isLoading() = loading
                override fun isLastPage() = lastPage
            })
            load(0)
        }
    }

    private fun load(offset: Int) {
        loading = true
        criteria.offset = offset
        criteria.size = PAGE_SIZE
        // Only the first page shows the blocking loading dialog; later pages load while the user
        // scrolls.
        if (offset == 0) showLoadingDialog()
        SearchService.getInstance().search(criteria, object : ServiceObserver<SearchResult>(SearchResult::class.java) {
            override fun onSuccess(result: SearchResult) {
                dismissLoadingDialog()
                val products = result.products.orEmpty()
                // With total 25, offsets 0 and 10 bring 10 products each and offset 20 brings 5, a
                // short page that ends paging. A full page that reaches the total (offset 20, 10
                // products, total 30) ends paging too. A null total counts as 0, so any page then
                // ends paging.
                lastPage = products.size < PAGE_SIZE || offset + products.size >= (result.total ?: 0)
                // loading is cleared only in the commit callback, after the list diff is applied,
                // so itemCount already includes this page when the next offset is taken.
                adapter.submitList(adapter.currentList + products) { loading = false }
                // The empty text shows only when the very first page has no products.
                empty.visibility = if (offset == 0 && products.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onError(error: MibevelError) {
                dismissLoadingDialog()
                // Clearing loading lets a later scroll retry the same offset; lastPage is left as
                // it was.
                loading = false
                showError(error)
            }
        })
    }

    override fun onBannerClick(redirect: Redirect?) {
        redirect?.let { RedirectEvaluator.evaluate(this, it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the product opener handled the result, this redraws the grid and, if the layout has
        // one, the view with id vertical_product_list_view; every other result goes to the
        // superclass.
        if (gridListener.openProductHelper.onActivityResult(requestCode, resultCode, data)) {
            adapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.vertical_product_list_view)?.adapter?.notifyDataSetChanged()
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val EXTRA_CRITERIA = "SearchCriteria"
        const val EXTRA_CATEGORY = "Category"
        const val EXTRA_TITLE = "Title"
        /**
         * Products requested per page, and also the size below which a page counts as the last
         * one.
         */
        private const val PAGE_SIZE = 10
    }
}
