/*
 * Loads the logged-in user's orders page by page through ClientService and drives the view's
 * single tab: loading indicators, appended results, the empty state, errors and whether more can
 * be loaded. reload makes sure a token is cached and restarts at page 1, and loadMore requests
 * nextPage. Each callback advances nextPage only when a page returns orders. nextPage and isEmpty
 * persist between calls and decide whether selecting the tab triggers a reload.
 */
package br.com.mibevel.orders.presentation.list

import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.DTOGetOrders
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.utils.base.ClientUtils

open class OrderListPresenter(internal val view: OrderListContract.View) : OrderListContract.Presenter {

    private val context by WeakLazy { view.getContext() }

    internal var nextPage: Int = 1
    internal var isEmpty: Boolean = false

    /**
     * Empty until the first reload finds a user token, then kept, so later reloads do not read it
     * again.
     */
    private var token = ""

    override fun init() {
        // Sets up exactly one tab, with an empty title.
        view.setTabs(listOf(""))
    }

    private fun loadPage(page: Int, tab: Int) {
        ClientService
                .getInstance(context)
                .getOrders(DTOGetOrders(token, page), object : ClientCallback.OrdersReturn {
                    override fun returnSuccess(result: List<Order>) {
                        if (page == 1) {
                            view.dismissLoadingDialog()
                        } else {
                            view.dismissLoadingMore(tab)
                        }

                        // An empty later page leaves load-more switched off by loadMore, so paging
                        // stops. An empty first page shows the empty state and sets isEmpty.
                        if (result.isNotEmpty()) {
                            view.setCanLoadMore(tab, true)
                            nextPage = page + 1
                            view.addOrderItems(tab, result)
                        } else {
                            if (page <= 1) {
                                view.showEmptyList(tab)
                                isEmpty = true;
                            }
                        }
                    }

                    // After a failed later page, load-more is turned back on so the same nextPage
                    // can be requested again. A failed first page only closes the dialog.
                    override fun returnError(error: MibevelError) {
                        if (page == 1) {
                            view.dismissLoadingDialog()
                        } else {
                            view.dismissLoadingMore(tab)
                            view.setCanLoadMore(tab, true)
                        }
                        view.showError(error)
                    }
                })
    }

    override fun loadMore(tab: Int) {
        // Load-more stays off until the callback turns it back on.
        view.setCanLoadMore(tab, false)
        loadPage(nextPage, tab)
    }

    override fun onTabSelected(tab: Int) {
        // Loads only when nothing has arrived yet (nextPage still 1) and the last first page was
        // not empty, so selecting a filled tab again keeps its list. A failed first page also
        // leaves nextPage at 1, so selecting the tab tries again.
        if (!isEmpty && nextPage == 1)
            reload(tab)
    }

    override fun reload(tab: Int) {
        if (token.isEmpty()) {
            val userToken = ClientUtils.get()?.token

            // With a null or empty user token, the login prompt is shown and the list and page
            // state stay as they were.
            if(userToken == null || userToken.isEmpty()) {
                view.showRequireLogin(tab)
                return
            }

            token = userToken
        }

        isEmpty = false
        view.setCanLoadMore(tab, false)
        view.showLoadingDialog()
        // The list is cleared and the page reset before requesting page 1, so its results are
        // appended to an empty list.
        view.clearOrderList(tab)
        nextPage = 1
        loadPage(1, tab)
    }
}
