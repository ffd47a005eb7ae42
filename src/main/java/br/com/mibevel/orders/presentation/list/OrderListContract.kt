/*
 * Couples OrderListActivity and its presenter: the presenter addresses each list and its paging
 * state by a tab index that follows the order of the titles given to setTabs.
 */
package br.com.mibevel.orders.presentation.list

import android.content.Context
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order

/**
 * The client's orders, a page at a time, in one list per tab.
 */
interface OrderListContract {

    interface View {
        fun getContext(): Context
        fun setTabs(tabs: List<String>)
        fun showLoadingDialog()
        fun dismissLoadingDialog()
        fun dismissLoadingMore(tab: Int)
        fun setCanLoadMore(tab: Int, canLoadMore: Boolean)
        fun addOrderItems(tab: Int, orders: List<Order>)
        fun showEmptyList(tab: Int)
        fun showError(error: MibevelError)
        fun showRequireLogin(tab: Int)
        fun clearOrderList(tab: Int)
    }

    interface Presenter {
        fun init()
        fun loadMore(tab: Int)
        fun onTabSelected(tab: Int)
        fun reload(tab: Int)
    }
}
