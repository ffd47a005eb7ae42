package br.com.mibevel.controller.interfaces

import android.content.Context
import androidx.fragment.app.FragmentActivity

/**
 * The SHOPPING_LIST module's "addToShoppingList" object: adds a product, with the sku and quantity
 * chosen, to one of the logged client's lists.
 */
interface ShoppingListAddProductInterface {
    fun doIfCanAddProduct(context: Context, action: () -> Unit)
    fun doAddProduct(activity: FragmentActivity, product: Any, sku: Any, quantity: Int)
}
