/*
 * Plugs the shopping-list feature into the redirect framework: it answers the "addToShoppingList"
 * action with itself and opens ShoppingListsActivity when the configured list type allows it.
 * doIfCanAddProduct runs an action only when a customer token is stored, and shows a login prompt
 * otherwise. doAddProduct opens ChooseShoppingListDialog. Depending on StoreConfig's list type,
 * that dialog gets either a ProductInCart summary or the Product itself. No badge is offered.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.ShoppingListsActivity
import br.com.mibevel.base.dialog.ChooseShoppingListDialog
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface
import br.com.mibevel.provider.enumeration.ShoppingListEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductInCart
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import io.reactivex.Observable

@Keep
class ShoppingListController : RedirectSimpleController(), ShoppingListAddProductInterface {

    /**
     * Only the "addToShoppingList" action is added here; the base controller answers every other
     * action.
     */
    override fun hasAction(action: String): Boolean =
        action == "addToShoppingList" || super.hasAction(action)

    /**
     * For "addToShoppingList" the controller returns itself, so the caller receives this instance
     * as its ShoppingListAddProductInterface.
     */
    override fun createObject(action: String, data: Any?): Any? =
        if (action == "addToShoppingList") this else super.createObject(action, data)

    /**
     * Disabled for None and for MIBEVEL; any other configured type enables both redirects.
     */
    override fun isEnabled(): Boolean {
        val type = StoreConfig.getConfigurationShoppingListType()
        return type != ShoppingListEnum.None && !type.equals(ShoppingListEnum.MIBEVEL)
    }

    override fun redirect(context: Context, param: Any?) {
        // Both redirect overloads do nothing when the list type disables the feature, so no
        // activity starts and no result arrives for the given code.
        if (!isEnabled()) {
            return
        }
        context.startActivity(createRedirectIntent(context, param))
    }

    override fun redirect(activity: Activity, code: Int, param: Any?) {
        if (!isEnabled()) {
            return
        }
        activity.startActivityForResult(createRedirectIntent(activity, param), code)
    }

    /**
     * param is ignored: every redirect goes to ShoppingListsActivity with no extras.
     */
    override fun createRedirectIntent(context: Context, param: Any?): Intent =
        Intent(context, ShoppingListsActivity::class.java)

    override fun doIfCanAddProduct(context: Context, action: () -> Unit) {
        var userCustomer = ClientUtils.get()
        // A null customer and a null or empty token both count as logged out, and then action is
        // not invoked.
        if (userCustomer?.token.isNullOrEmpty()) {
            val dialog = MibevelDialog(context, MibevelDialog.Type.WARNING)
            dialog.apply{setTitle(R.string.login_required)}
                .setDescription(R.string.message_needs_login_add_products_shopping_list)
                .setOnCancelClickListener{
                    dialog.dismiss()
                }
                .setOnOkClickListener {
                    dialog.dismiss()
                    // The dialog is dismissed before redirecting to the login module, and the
                    // pending action is dropped.
                    RedirectController.redirect(context, ModuleName.LOGIN)
                }
                .show()
        } else action()
    }

    /**
     * Only Product instances are handled; any other product value is ignored without feedback, and
     * sku is never read.
     */
    override fun doAddProduct(activity: FragmentActivity, product: Any, sku: Any, quantity: Int) {
        if (product is Product) {
            val productForCart = product
            val dialog = ChooseShoppingListDialog()
            dialog.setContext(activity)

            // productForCart is the same object as product, so setProduct receives a Product that
            // carries this quantity.
            product.quantity = quantity

            // For Organomix, the ProductInCart is built from the first SKU, that SKU's first image
            // and its first seller's price. The product therefore needs at least one of each, or
            // indexing throws IndexOutOfBoundsException.
            if (StoreConfig.getConfigurationShoppingListType() == ShoppingListEnum.Organomix) {
                val productInCart = ProductInCart()
                productInCart.productKey = productForCart.id
                productInCart.name = productForCart.productName
                productInCart.skuId = productForCart.skus[0].id
                productInCart.image = productForCart.skus[0].images[0].ImageUrl
                productInCart.price = productForCart.skus[0].sellers[0].Price.toString()
                dialog.setProductInCart(productInCart)
            } else {
                dialog.setProduct(productForCart)
            }
            // "shoplist" is the tag for the dialog fragment in the activity's support
            // FragmentManager.
            dialog.show(activity.supportFragmentManager, "shoplist")
        }
    }

    /**
     * There is no badge: the count is fixed at zero and there is no observable to subscribe to.
     */
    override fun getBadgeCount(): Int = 0

    override fun getBadgeObservable(): Observable<*>? = null

}
