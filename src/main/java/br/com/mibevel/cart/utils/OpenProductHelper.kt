package br.com.mibevel.cart.utils

import android.app.Activity
import android.content.Intent
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Product
import br.com.mibevel.redirect.RedirectController

/**
 * Opens a product's screen from a list, and recognises its answer.
 */
class OpenProductHelper(private val activity: Activity, private val cartProductHelper: CartProductActivityHelper) {

    fun openProduct(product: Product) {
        ExternalApis.sendOpenProduct(product, activity.javaClass.simpleName)
        RedirectController.redirect(activity, ModuleName.PRODUCT, REQUEST_PRODUCT, product)
    }

    /**
     * True for the product screen's answer (RESULT_OK when it added to the cart): the caller then
     * shows the cart's new quantities.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = requestCode == REQUEST_PRODUCT

    companion object {
        const val REQUEST_PRODUCT = 0x50D
    }
}
