/*
 * Shows one paged order list per tab, swapping the RecyclerView's adapter when a tab is selected,
 * while OrderListPresenter fetches pages and tells the view, by tab index, what to add, clear or
 * show. Each Tab record holds its adapter and two paging flags that the shared scroll listener
 * reads for the selected tab. setTabs must run before any call that indexes tabs. The login
 * placeholder opens login, and a successful result reloads the selected tab; bank slip permission
 * answers are routed back to the downloader.
 */
package br.com.mibevel.orders.presentation.list

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.utils.PaginationListener
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.orders.R
import br.com.mibevel.orders.utils.BankSlipDownload
import br.com.mibevel.provider.model.Order
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import com.google.android.material.tabs.TabLayout

/**
 * The client's orders (the ORDER_LIST redirect): pages come as the list reaches its end; a tap opens
 * the order.
 */
class OrderListActivity : MibevelBaseActivity(), OrderListContract.View, OrderListAdapter.Listener {

    /**
     * Starts unable to load more and not loading, so the listener requests nothing until
     * setCanLoadMore(tab, true).
     */
    private class Tab(val adapter: OrderListAdapter) {
        var canLoadMore = false
        var loadingMore = false
    }

    /**
     * Built in the field initialiser with this activity as its only view.
     */
    private val presenter: OrderListContract.Presenter = OrderListPresenter(this)
    private val tabLayout by lazy { findViewById<TabLayout>(R.id.order_list_tabs) }
    private val list by lazy { findViewById<RecyclerView>(R.id.order_list) }
    private val loadingMore by lazy { findViewById<View>(R.id.order_list_loading_more) }
    private val placeHolder by lazy { findViewById<MibevelPlaceHolder>(R.id.order_list_place_holder) }
    /**
     * Lazily created on the first download or permission answer.
     */
    private val downloader by lazy { BankSlipDownload(this, this, this) }
    /**
     * Empty until setTabs; its indexes follow the order of the titles given there.
     */
    private var tabs: List<Tab> = listOf()
    private var selected = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        setTitle(R.string.title_order_list)
        setDisplayHomeAsUpEnabled(true)

        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        list.addOnScrollListener(object : PaginationListener(layoutManager) {
            override fun getTotalPageCount() = 0
            override fun loadMoreItems() {
                // Marked loading before the request, so the listener does not fire again for this
                // tab until dismissLoadingMore.
                tabs[selected].loadingMore = true
                loadingMore.visible()
                presenter.loadMore(selected)
            }
            // With no tab yet this reports loading, so nothing is requested before setTabs.
            override fun isLoading() = tabs.getOrNull(selected)?.loadingMore ?: true
            // Last page unless the tab has explicitly been allowed more.
            override fun isLastPage() = tabs.getOrNull(selected)?.canLoadMore != true
        })
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = select(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // select(0) follows init, so if init sets the tabs at once the first tab's adapter is
        // bound; otherwise the list keeps a null adapter until a tab is selected.
        presenter.init()
        select(0)
    }

    private fun select(tab: Int) {
        selected = tab
        // Hides the previous tab's placeholder; the presenter decides what the new tab shows.
        placeHolder.gone()
        list.adapter = tabs.getOrNull(tab)?.adapter
        presenter.onTabSelected(tab)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful login reloads, and only the selected tab.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) presenter.reload(selected)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Bank slip permission answers go to the downloader instead of the base class.
        if (requestCode == BankSlipDownload.REQUEST_PERMISSION) downloader.onPermissionResult()
        else super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun setTabs(tabs: List<String>) {
        // Each title gets a fresh adapter and paging state, dropping any orders already loaded.
        this.tabs = tabs.map { Tab(OrderListAdapter(this, this)) }
        tabLayout.removeAllTabs()
        // Tabs are added unselected, so no selection callback fires here; select(0) in onCreate
        // binds the first.
        tabs.forEach { tabLayout.addTab(tabLayout.newTab().setText(it), false) }
        // A single tab hides the strip, and the list keeps using tabs[0].
        if (tabs.size > 1) tabLayout.visible() else tabLayout.gone()
    }

    override fun dismissLoadingMore(tab: Int) {
        // The loading footer is one view shared by all tabs.
        tabs[tab].loadingMore = false
        loadingMore.gone()
    }

    override fun setCanLoadMore(tab: Int, canLoadMore: Boolean) {
        tabs[tab].canLoadMore = canLoadMore
        // An empty later page ends the paging.
        if (!canLoadMore) dismissLoadingMore(tab)
    }

    override fun addOrderItems(tab: Int, orders: List<Order>) {
        tabs[tab].adapter.addOrders(orders)
    }

    /**
     * The tab index is not used; the placeholder gets no button text and an empty action.
     */
    override fun showEmptyList(tab: Int) {
        showPlaceHolder(R.string.order_list_empty_title, R.string.order_list_empty_subtitle, null) {}
    }

    /**
     * LOGIN is opened with REQUEST_LOGIN so onActivityResult can reload after a successful login.
     */
    override fun showRequireLogin(tab: Int) {
        showPlaceHolder(R.string.order_list_login_title, R.string.order_list_login_subtitle, R.string.order_list_login_button) {
            RedirectController.redirect(this, ModuleName.LOGIN, REQUEST_LOGIN)
        }
    }

    /**
     * Text and action are replaced on every call; this method does not hide the list.
     */
    private fun showPlaceHolder(title: Int, subtitle: Int, button: Int?, action: () -> Unit) {
        placeHolder.setTitle(title)
        placeHolder.setSubtitle(subtitle)
        placeHolder.setButtonText(button?.let { getString(it) })
        placeHolder.setButtonOnClickListener { action() }
        placeHolder.visible()
    }

    /**
     * Also hides the placeholder, ready for fresh results.
     */
    override fun clearOrderList(tab: Int) {
        placeHolder.gone()
        tabs[tab].adapter.clearOrders()
    }

    override fun onItemClick(order: Order) {
        RedirectController.redirect(this, ModuleName.ORDER, order)
    }

    override fun printInvoice(order: Order) {
        // The permission request code goes along so onRequestPermissionsResult can hand the answer
        // back to the downloader.
        downloader.download(order, BankSlipDownload.REQUEST_PERMISSION)
    }

    override fun trackCodeButton(order: Order) {
        // Without a tracking URL nothing happens; otherwise any app handling ACTION_VIEW opens it.
        order.openInBrowserUrl?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    companion object {
        private const val REQUEST_LOGIN = 0x2701
    }
}
