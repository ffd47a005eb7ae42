package br.com.mibevel.shoppinglistpresenter

import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.ClientUtils

/**
 * The logged client's shopping lists; each body carries the client's token.
 */
object ShoppingListService {

    fun getShoppingLists(callback: ServiceObserver<List<ShoppingList>>) {
        Service.post("${MibevelServiceConfig.url}/shoppinglist/list", mapOf("Token" to ClientUtils.get()?.token), ServiceCallback.create(callback))
    }

    /**
     * product is a Product (with its chosen quantity) or a ProductInCart; the answer is the list.
     */
    fun addProduct(list: ShoppingList, product: Any, callback: ServiceObserver<ShoppingList>) {
        Service.post("${MibevelServiceConfig.url}/shoppinglist/${list.id}/products",
            mapOf("Token" to ClientUtils.get()?.token, "Product" to product), ServiceCallback.create(callback))
    }
}
