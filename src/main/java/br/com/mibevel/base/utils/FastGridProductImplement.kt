/*
 * Handles a product grid's buttons. A tap opens the product through openProductHelper, and adding
 * to the cart or to a shopping list goes through ChooseQuantitySkuDialog. A stepper's new quantity
 * is sent to the cart as a difference through CartProductManager. Quantities and totals are read
 * back from the cart held in CartRepository, so they follow whatever cart was last stored there.
 * Errors are shown only when the activity implements ErrorHandlerInterface.
 */
package br.com.mibevel.base.utils

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface

/**
 * A product grid's actions: a tap opens the product, buying asks for the variation and quantity,
 * and the quantities shown come from the kept cart.
 */
class FastGridProductImplement(
    private val activity: Activity,
    private val cartProductHelper: CartProductActivityHelper,
    val openProductHelper: OpenProductHelper
) : GridProductListener {

    override fun clickAddCart(product: Product?) {
        product ?: return
        val dialog = ChooseQuantitySkuDialog.create(activity, null, product)
        dialog.listener = object : ChooseQuantitySkuDialog.Listener {
            override fun onSelected(product: Product, sku: Sku, quantity: Int) {
                cartProductHelper.addProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
                    // The dialog closes only once the cart accepts the item; on error it stays
                    // open and the error is shown.
                    override fun onSuccess(result: Cart) = dialog.dismiss()
                    override fun onError(error: MibevelError) {
                        (activity as? ErrorHandlerInterface)?.showError(error)
                    }
                })
            }
        }
        dialog.show()
    }

    /**
     * The SHOPPING_LIST module's action: once a client is logged in, the variation and quantity,
     * then the list.
     */
    override fun clickAddList(product: Product?) {
        product ?: return
        // If the module is absent or its object is not a ShoppingListAddProductInterface, the tap
        // does nothing.
        val lists = Controller.getModuleInterface(ModuleName.SHOPPING_LIST)
            ?.createObject("addToShoppingList", null) as? ShoppingListAddProductInterface ?: return
        // The dialog opens only inside the block that doIfCanAddProduct runs, so whether it
        // appears depends on that call.
        lists.doIfCanAddProduct(activity) {
            val dialog = ChooseQuantitySkuDialog.create(activity, null, product, ChooseQuantitySkuDialog.Type.SHOPPING_LIST)
            dialog.listener = object : ChooseQuantitySkuDialog.Listener {
                override fun onSelected(product: Product, sku: Sku, quantity: Int) {
                    // Unlike the cart path, this closes the dialog before the product is handed
                    // on, without waiting for a result.
                    dialog.dismiss()
                    lists.doAddProduct(activity as FragmentActivity, product, sku, quantity)
                }
            }
            dialog.show()
        }
    }

    override fun clickItem(product: Product?) {
        product?.let { openProductHelper.openProduct(it) }
    }

    /**
     * Adds or takes away the difference to quantity, on the sku already in the cart (or the
     * available one).
     */
    override fun changeCartQuantity(product: Product?, quantity: Int, onSuccess: (() -> Unit)?, onError: (() -> Unit)?, origin: String?) {
        product ?: return
        // Takes the sku of the product's first cart line; if there is no line, or its skuId
        // matches none of product.skus, ProductHelper picks an available sku.
        val skuId = items(product).firstOrNull()?.skuId
        val sku = product.skus.firstOrNull { it.id == skuId } ?: ProductHelper.getSkuAvailable(product)
        // Sends the change, not the new total: with 3 in the cart and quantity 5, addProduct gets
        // 2, and with quantity 1 it gets -2.
        CartProductManager.getInstance().addProduct(product, sku, quantity - getProductQuantityInCart(product), object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                onSuccess?.invoke()
            }

            override fun onError(error: MibevelError) {
                onError?.invoke()
                (activity as? ErrorHandlerInterface)?.showError(error)
            }
        }, origin)
    }

    /**
     * Sums every cart line with this product's id, so lines for different skus add up; gives 0
     * with no cart or a null product.
     */
    override fun getProductQuantityInCart(product: Product?) = items(product).sumOf { it.quantity }

    /**
     * Price times quantity per line, summed as Double and then narrowed to Float: 2 at 1.5 plus 1
     * at 4.0 gives 7.0.
     */
    override fun getProductTotalInCart(product: Product?) = items(product).sumOf { it.price.toDouble() * it.quantity }.toFloat()

    /**
     * Lines match on the product id, not the sku id; a null product or a missing cart yields an
     * empty list.
     */
    private fun items(product: Product?) = CartRepository.instance.cart?.items.orEmpty().filter { product != null && it.id == product.id }
}
