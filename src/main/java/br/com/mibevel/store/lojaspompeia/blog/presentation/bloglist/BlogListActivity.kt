/*
 * Shows a paged list of blog news, asking the presenter for pages of 10 items and switching
 * between a progress bar, a placeholder and the list as results arrive. onCreate sets up a
 * PaginationListener whose loadMoreItems sets isLoading, advances currentPage and calls
 * loadNextPage. The presenter then calls back one of displayList, addMore, showEmptyList or
 * showInitError. displayList and addMore clear isLoading, and showEmptyList with items already
 * shown sets isLastPage; the listener reads both flags through isLoading() and isLastPage().
 * Tapping an item that has a link opens it in the internal browser.
 */
package br.com.mibevel.store.lojaspompeia.blog.presentation.bloglist

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.utils.PaginationListener
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.blog.model.dto.DTOBlogNews
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

class BlogListActivity : MibevelBaseActivity(), BlogListContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blog_list)
        setTitle(R.string.activity_blog_list_title)
        setDisplayHomeAsUpEnabled(true)

        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        blogRecycler.layoutManager = manager
        blogRecycler.adapter = blogAdapter

        blogRecycler.addOnScrollListener(object : PaginationListener(manager) {
            override fun getTotalPageCount(): Int = TOTAL_PAGES

            override fun loadMoreItems() {
                // Set before the delayed request so isLoading() reports true until a displayList
                // or addMore result resets it.
                isLoading = true
                currentPage += 1

                loadNextPage()
            }

            override fun isLoading(): Boolean = isLoading

            override fun isLastPage(): Boolean = isLastPage

        })

        loadFirstPage()
    }

    /**
     * Built when the activity is constructed, before onCreate, with this activity as its view.
     */
    private val presenter: BlogListContract.Presenter = BlogListPresenter(this)

    override fun showInitError(error: MibevelError) {
        progressLoad.gone()
        placeHolder.visible()
        blogRecycler.gone()

        placeHolder.setImageResource(R.drawable.base_placeholder_generic)
        placeHolder.setTitle(R.string.placeholder_connection_error_title)
        // -2 marks a missing connection
        if(error.code != -2) placeHolder.setSubtitle(R.string.error_message_unexpected)
        else placeHolder.setSubtitle(R.string.error_message_no_connection)
        placeHolder.setButtonText(R.string.placeholder_connection_error_button)
        placeHolder.setButtonOnClickListener {
            // Retries the current page, appending once past the first page; for example, a failure
            // on page 3 retries page 3 with addMore true.
            presenter.getBlogList(currentPage, 10, currentPage > PAGE_START)
        }
    }

    override fun showEmptyList() {
        // Reached whenever a page comes back empty. With no items yet, the empty placeholder is
        // shown; otherwise the end of the data has been reached.
        if(blogAdapter.totalItens == 0) {
            progressLoad.gone()
            placeHolder.visible()
            blogRecycler.gone()

            placeHolder.setImageResource(R.drawable.ic_pompeia_empty_blog_place_holder)
            placeHolder.setTitle(R.string.activity_blog_list_empty)
            placeHolder.setSubtitle(null)
            placeHolder.setButtonText(null)
        }
        else {
            progressLoad.gone()
            placeHolder.gone()
            blogRecycler.visible()
            // Stops paging while keeping the items already loaded; for example, an empty page 4
            // after 30 items leaves those 30 shown.
            isLastPage = true
            isLoading = false
        }
    }

    override fun displayList(items: List<DTOBlogNews>) {
        progressLoad.gone()
        placeHolder.gone()
        blogRecycler.visible()

        // Used for the first page, which is requested with addMore false.
        blogAdapter.setItems(items)
        isLoading = false
    }

    override fun addMore(items: List<DTOBlogNews>) {
        progressLoad.gone()
        placeHolder.gone()
        blogRecycler.visible()

        blogAdapter.addMore(items)
        isLoading = false
    }


    ////////////////////////////////////
    /// Load more ///
    ////////////////////////////////////
    private val blogRecycler by lazy { findViewById<RecyclerView>(R.id.activity_blog_recycler_view) }
    /**
     * These lazy lookups must first run after setContentView, because lazy keeps whatever
     * findViewById returns on first access.
     */
    private val progressLoad by lazy { findViewById<ProgressBar>(R.id.activity_blog_loading) }
    private val placeHolder by lazy { findViewById<MibevelPlaceHolder>(R.id.pompeia_blog_place_holder)}

    /**
     * Items whose linkUrl is null do nothing when tapped.
     */
    private val blogAdapter: BlogListAdapter = BlogListAdapter(this) { dto ->
        dto.linkUrl?.let { RedirectController.redirect(context, ModuleName.INTERNAL_BROWSER, Uri.parse(it)) }
    }

    private val PAGE_START = 1
    private var isLoading = false
    private var isLastPage = false
    /**
     * Upper bound reported to the listener; loadNextPage sets isLastPage when currentPage equals
     * it.
     */
    private val TOTAL_PAGES = 1000
    /**
     * Only loadMoreItems changes this, one step per call.
     */
    private var currentPage = PAGE_START
    private fun loadFirstPage() {
        progressLoad.visible()
        presenter.getBlogList(PAGE_START, 10, false)
        if (currentPage <= TOTAL_PAGES) blogAdapter.addLoadingFooter()
        else isLastPage = true
    }

    private fun loadNextPage() {
        progressLoad.visible()
        // The next page is requested after a 1000 ms delay. isLoading is cleared when its result
        // comes back, not when the request is sent.
        Handler().postDelayed({
            blogAdapter.removeLoadingFooter()
            // Uses currentPage as it stands when the delayed block runs, not when it was posted.
            presenter.getBlogList(currentPage, 10, true)
            if (currentPage != TOTAL_PAGES) blogAdapter.addLoadingFooter()
            else isLastPage = true
        }, 1000)
    }
}
