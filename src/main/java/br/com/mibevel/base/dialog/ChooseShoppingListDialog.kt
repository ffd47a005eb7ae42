/*
 * DialogFragment listing the names of the client's shopping lists; tapping one adds the product
 * set beforehand to that list through ShoppingListService. The product field holds whichever of
 * setProduct and setProductInCart was called last.
 */
package br.com.mibevel.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductInCart
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.shoppinglistpresenter.ShoppingListService
import br.com.mibevel.utils.ui.dialog.MibevelDialog

/**
 * The logged client's shopping lists: the one tapped gets the product, and a toast tells which.
 */
class ChooseShoppingListDialog : DialogFragment() {

    private var activityContext: Context? = null
    /**
     * Any?, since it holds either a Product or a ProductInCart; it is passed as it is to
     * addProduct.
     */
    private var product: Any? = null

    fun setContext(context: Context) {
        activityContext = context
    }

    fun setProduct(product: Product) {
        this.product = product
    }

    fun setProductInCart(productInCart: ProductInCart) {
        product = productInCart
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A context given through setContext takes precedence over the fragment's own.
        val context = activityContext ?: requireContext()
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        var lists = listOf<ShoppingList>()
        // The dialog is built right away with an empty adapter; names are added when the lists
        // arrive. lists keeps the same order, so a tapped position maps to its ShoppingList.
        ShoppingListService.getShoppingLists(ServiceObserver.create({
            lists = it
            adapter.addAll(it.map { list -> list.name })
        }, { toast(context, MibevelDialog.getErrorMessage(context, it)) }))
        return AlertDialog.Builder(context)
            .setTitle(R.string.shopping_list_choose)
            .setAdapter(adapter) { _, position -> add(context, lists[position]) }
            .setNegativeButton(R.string.label_cancel, null)
            .create()
    }

    private fun add(context: Context, list: ShoppingList) {
        // Without a product, the tap does nothing.
        val product = product ?: return
        ShoppingListService.addProduct(list, product, ServiceObserver.create({
            toast(context, context.getString(R.string.shopping_list_added, it.name))
        }, { toast(context, MibevelDialog.getErrorMessage(context, it)) }))
    }

    private fun toast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}
