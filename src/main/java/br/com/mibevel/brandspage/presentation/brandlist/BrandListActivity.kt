/*
 * Shows a filterable list of brands with header rows and a fast scroller, and opens a search
 * result screen when a brand is tapped. onCreate sets up the search box and the RecyclerView, then
 * observes the presenter's LiveData and asks it to load. Each Response passes through
 * processResponse into one of three view states: loading spinner, error panel, or list container.
 * These states switch each other on and off. The retry button simply reloads, and text typed in
 * the search field goes straight to the adapter's filter.
 */
package br.com.mibevel.brandspage.presentation.brandlist

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.libs.HeaderItemDecoration
import br.com.mibevel.brandspage.libs.HeaderItemViewType
import br.com.mibevel.brandspage.libs.RecyclerViewFastScroller
import br.com.mibevel.brandspage.presentation.adapter.BrandListAdapter
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.RedirectWithBrandId
import br.com.mibevel.provider.model.viewmodel.Response
import br.com.mibevel.provider.model.viewmodel.Status
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.invisible
import br.com.mibevel.utils.ui.extensions.visible

import java.net.ConnectException
import java.net.UnknownHostException

class BrandListActivity : MibevelBaseActivity(), BrandListContract.View {

    /**
     * Created lazily; the RecyclerView setup, the search listeners and showBrandList all use this
     * one instance, so filtering acts on the list being shown.
     */
    private val adapter by lazy { BrandListAdapter(this) }
    private val presenter: BrandListContract.Presenter by lazy { BrandListPresenter() }

    /**
     * Views are looked up lazily on first access, so none may be touched before setContentView
     * runs in onCreate.
     */
    private val tv_error_title by lazy { findViewById<TextView>(R.id.tv_error_title) }
    private val tv_error_message by lazy { findViewById<TextView>(R.id.tv_error_message) }
    private val ll_error by lazy { findViewById<View>(R.id.ll_error) }

    private val edt_search by lazy { findViewById<EditText>(R.id.edt_search) }
    private val iv_exit by lazy { findViewById<ImageView>(R.id.iv_exit) }

    private val rv_brand_list by lazy { findViewById<RecyclerView>(R.id.rv_brand_list) }
    private val rv_fast_scroller by lazy { findViewById<RecyclerViewFastScroller>(R.id.rv_fast_scroller) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_list)
        title = resources.getString(R.string.all_brands_title)
        setDisplayHomeAsUpEnabled(true)

        startSearch()
        startRecyclerView()

        // Registered with this activity as lifecycle owner, so responses are delivered only while
        // it is active.
        presenter.brandList.observe(this, Observer { processResponse(it) })
        presenter.loadBrandList()

        // Retrying posts LOADING first, which hides the error panel through showLoading before the
        // new result arrives.
        findViewById<Button>(R.id.btn_error).setOnClickListener {
            presenter.loadBrandList()
        }
    }

    private fun processResponse(response: Response) {
        when (response.status) {
            Status.LOADING -> showLoading()
            Status.SUCCESS -> showBrandList(response.data)
            Status.ERROR -> showError(response.error)
            else -> {}
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun showBrandList(data: Any?) {
        // Data counts as a result only if it is a non-empty list whose first element is a Brand.
        // An empty list or null goes to showError with the empty-list message, so the user sees
        // the error panel instead of a blank list.
        if ((data is List<*> && data.isNotEmpty() && data.first() is Brand)) {
            findViewById<View>(R.id.rl_brand_list_container).visible()
            adapter.setBrandList(data as List<Brand>)
            dissmissLoading()
        } else {
            showError(Throwable(getString(R.string.empty_brand_list)))
        }
    }

    private fun showError(throwable: Throwable?) {
        dissmissLoading()
        // Both ConnectException and UnknownHostException get the fixed no-connection texts. Any
        // other failure shows the generic title with the throwable's own message, or an empty
        // message if it has none.
        when (throwable) {
            is ConnectException, is UnknownHostException -> {
                tv_error_title.text = getString(R.string.no_network_connection)
                tv_error_message.text = getString(R.string.error_message_no_connection)
            }
            else -> {
                tv_error_title.text = getString(R.string.placeholder_connection_error_title)
                tv_error_message.text = throwable?.message ?: ""
            }
        }
        ll_error.visible()
        // The list stays hidden until the next successful response makes the container visible
        // again.
        findViewById<View>(R.id.rl_brand_list_container).gone()
    }

    private fun showLoading() {
        findViewById<View>(R.id.pg_loading).visible()
        // Only the error panel is hidden here; the list container keeps whatever visibility it
        // already had.
        ll_error.gone()
    }

    private fun dissmissLoading() {
        findViewById<View>(R.id.pg_loading).gone()
    }

    override fun onBrandClick(brand: Brand) {
        val data = RedirectWithBrandId(brand.name, brand.id.toString(), context.getString(R.string.search_title))
        RedirectController.redirect(this, ModuleName.SEARCH_RESULT, data)
    }

    private fun startSearch() {
        edt_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(value: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon appears only while there is text. It uses invisible rather than
                // gone, so it keeps its space in the layout.
                if ((value?.length ?: 0) > 0) iv_exit.visible() else iv_exit.invisible()
                adapter.filterItems(value.toString())
            }
        })

        iv_exit.setOnClickListener {
            edt_search.text.clear()
            adapter.filterItems("")
            it.invisible()
        }
    }

    private fun startRecyclerView() {
        rv_brand_list.adapter = adapter
        rv_brand_list.layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            // Show the fast scroller only when not every item fits on screen
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                val firstVisiblePos = findFirstVisibleItemPosition()
                val numVisiblePos = findLastVisibleItemPosition() - firstVisiblePos + 1
                // Example: if positions 3 to 12 are visible, that makes 10 on screen, so 40 items
                // show the scroller and 10 items hide it. With no items, both positions are -1,
                // giving 1 visible, and the scroller is hidden.
                rv_fast_scroller.visibility = if (adapter.itemCount > numVisiblePos) View.VISIBLE else View.GONE
            }
        }

        // The decoration treats a position as a header when the adapter reports the HEADER view
        // type for it.
        rv_brand_list.addItemDecoration(HeaderItemDecoration(rv_brand_list, false) { adapterPosition ->
            (rv_brand_list.adapter as BrandListAdapter).getItemViewType(adapterPosition) == HeaderItemViewType.HEADER.index
        })
        rv_fast_scroller.setRecyclerView(rv_brand_list)
        rv_fast_scroller.setViewsToUse(R.layout.model_recyclerview_fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle)
    }
}
