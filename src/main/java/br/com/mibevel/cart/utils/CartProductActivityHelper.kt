/*
 * Wraps CartProductManager.addProduct for an activity. If the activity implements
 * LoadingDialogInterface, its loading dialog is shown while the request runs and dismissed on
 * either outcome. Success also shows a toast. The optional callback receives the result or error
 * after that screen handling, and the activity's simple class name is sent as the add's origin.
 */
package br.com.mibevel.cart.utils

import android.app.Activity
import android.widget.Toast
import br.com.mibevel.cart.R
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

/**
 * Adds a product to the cart from a screen: the screen's loading dialog while the request runs and
 * the screen's notification (a toast) when it is added.
 */
class CartProductActivityHelper(private val activity: Activity) {

    fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?) {
        (activity as? LoadingDialogInterface)?.showLoadingDialog()
        // The origin string given here reaches ExternalApis.sendAddProductToCart in
        // CartProductManager, alongside the product, sku and quantity.
        CartProductManager.getInstance().addProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                (activity as? LoadingDialogInterface)?.dismissLoadingDialog()
                // The toast appears before the caller's callback runs, so the caller sees the
                // added state after the user has been told.
                getNotification(activity).notifyProductsAdded()
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                (activity as? LoadingDialogInterface)?.dismissLoadingDialog()
                callback?.onError(error)
            }
        }, activity.javaClass.simpleName)
    }

    /**
     * This needs only an activity, not a helper instance, so it can be called from Java without
     * constructing the helper.
     */
    companion object {
        /**
         * A toast on the screen.
         */
        @JvmStatic
        fun getNotification(activity: Activity): CartProductNotificationInterface = object : CartProductNotificationInterface {
            override fun notifyProductsAdded() {
                Toast.makeText(activity, R.string.cart_product_added, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
