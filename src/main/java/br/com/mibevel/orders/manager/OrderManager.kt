/*
 * Wraps CartService's bank slip generation and turns its OrderReturn callback into the success and
 * error calls of an optional ServiceObserver. A null callback drops the result.
 */
package br.com.mibevel.orders.manager

import android.content.Context

import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication

object OrderManager {
    private val context: Context by lazy { MibevelApplication.getInstance() }

    fun generateBankSlip(order: Order, callback: ServiceObserver<Order>?) {
        // The order goes to CartService unchanged; onSuccess receives the Order that CartService
        // returns, not the one passed in.
        CartService.getInstance().generateBankSlip(order,
                object : CartCallback.OrderReturn {
                    override fun returnSuccess(result: Order) {
                        callback?.onSuccess(result)
                    }

                    override fun returnError(error: MibevelError) {
                        callback?.onError(error)
                    }
                })
    }
}
