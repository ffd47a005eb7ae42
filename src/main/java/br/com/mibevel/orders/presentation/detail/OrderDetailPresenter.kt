/*
 * Works out which order to show and puts its products back into the cart. init first tries the
 * extra as an Order JSON and otherwise treats it as an order number, searched page by page among
 * the client's orders. Only a shown order is kept in the order field, which addAllProductsToCart
 * reads. Requests report through the view's loading dialog and errors, and a successful cart add
 * goes to the notification interface.
 */
package br.com.mibevel.orders.presentation.detail

import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.utils.CartProductNotificationInterface
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.DTOGetOrders
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.base.ClientUtils
import com.google.gson.Gson

/**
 * An order, given or looked up by its number among the client's orders; buying it again puts each
 * of its products back into the cart in its quantity.
 */
class OrderDetailPresenter(
    private val view: OrderDetailContract.View,
    private val notification: CartProductNotificationInterface
) : OrderDetailContract.Presenter {

    private var order: Order? = null

    override fun init(extra: String) {
        // A plain number such as "1234" fails to parse into an Order and is caught, so it falls
        // through to find; an Order with an empty orderId does the same.
        val given = try {
            Gson().fromJson(extra, Order::class.java)
        } catch (e: Exception) {
            null
        }
        if (given != null && given.orderId.isNotEmpty()) show(given) else find(extra, 1)
    }

    private fun show(order: Order) {
        this.order = order
        view.showOrder(order)
    }

    /**
     * Pages through the client's orders until one has the number.
     */
    private fun find(orderId: String, page: Int) {
        // Without a logged client no request is made and a fixed error code is shown.
        val token = ClientUtils.get()?.token ?: return view.showError(MibevelError(-1003))
        view.showLoadingDialog()
        // Starts at page 1; each page without the number leads to a request for the next.
        ClientService.getInstance(MibevelApplication.getInstance()).getOrders(DTOGetOrders(token, page), object : ClientCallback.OrdersReturn {
            override fun returnSuccess(result: List<Order>) {
                view.dismissLoadingDialog()
                // Compared as strings, so the extra must equal orderId exactly.
                val order = result.firstOrNull { it.orderId == orderId }
                when {
                    order != null -> show(order)
                    // An empty page means every page was searched without a match.
                    result.isEmpty() -> view.showError(MibevelError(MibevelApplication.getInstance().getString(br.com.mibevel.orders.R.string.order_not_found)))
                    else -> find(orderId, page + 1)
                }
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    /**
     * Does nothing when no order is shown yet or none of its products has a sku.
     */
    override fun addAllProductsToCart() {
        val entries = order?.products.orEmpty().mapNotNull { product ->
            val sku: Sku = product.skus.firstOrNull() ?: return@mapNotNull null
            // Each product gives its first sku and the first seller's quantity when positive, else
            // 1; a Quantity of 0 or none becomes 1.
            Triple<Product, Sku, Int>(product, sku, sku.sellers.firstOrNull()?.Quantity?.takeIf { it > 0 } ?: 1)
        }
        if (entries.isEmpty()) return
        view.showLoadingDialog()
        // All entries go in one call, and either outcome closes the loading dialog.
        CartProductManager.getInstance().addProducts(entries, ServiceObserver.create<Cart>({
            view.dismissLoadingDialog()
            notification.notifyProductsAdded()
        }, {
            view.dismissLoadingDialog()
            view.showError(it)
        }), "order")
    }
}
