package br.com.mibevel.cart.manager

import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import io.reactivex.subjects.PublishSubject

/**
 * Adds products to the session's cart; the backend answers the changed cart, which is kept in
 * CartRepository.
 */
class CartProductManager private constructor() {

    /**
     * Every cart the backend answers, as CartRepository keeps it.
     */
    val cartProductQuantityObservable: PublishSubject<Cart> = PublishSubject.create()

    fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?, origin: String? = null) {
        addProducts(listOf(Triple(product, sku, quantity)), callback, origin)
    }

    /**
     * Each sku goes with the kit product that holds it, all in the same quantity.
     */
    fun addProductKit(products: List<Product>, skus: MutableList<Sku>, quantity: Int, callback: ServiceObserver<Cart>, origin: String) {
        addProducts(skus.mapNotNull { sku -> products.firstOrNull { it.skus.any { s -> s.id == sku.id } }?.let { Triple(it, sku, quantity) } }, callback, origin)
    }

    /**
     * Sends every (product, sku, quantity) in one request, each sku from its first seller with
     * stock (or its first seller).
     */
    fun addProducts(entries: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?, origin: String?) {
        val items = entries.map { (product, sku, quantity) ->
            CartItem().apply {
                id = product.id ?: ""
                skuId = sku.id
                sellerId = (sku.sellers.firstOrNull { it.Quantity > 0 } ?: sku.sellers.firstOrNull())?.Id
                this.quantity = quantity
            }
        }
        Service.post("${MibevelServiceConfig.url}/cart/items", items, ServiceCallback.create<Cart>({ cart ->
            CartRepository.instance.saveCart(cart)
            entries.forEach { (product, sku, quantity) ->
                ExternalApis.sendAddProductToCart(product, sku, quantity, origin, ((sku.sellers.firstOrNull { it.Quantity > 0 } ?: sku.sellers.firstOrNull())?.Price ?: 0f) * quantity, listOf())
            }
            callback?.onSuccess(cart)
        }, { callback?.onError(it) }))
    }

    /**
     * Takes the items out of the cart, whole.
     */
    fun removeProductItems(items: List<CartItem>, callback: ServiceObserver<Cart>?) {
        Service.post("${MibevelServiceConfig.url}/cart/items", items.map { change(it, -it.quantity) }, CartRepository.instance.keep(callback))
    }

    /**
     * Leaves the item with this quantity (0 takes it out).
     */
    fun changeQuantity(item: CartItem, quantity: Int, callback: ServiceObserver<Cart>?) {
        Service.post("${MibevelServiceConfig.url}/cart/items", listOf(change(item, quantity - item.quantity)), CartRepository.instance.keep(callback))
    }

    private fun change(item: CartItem, quantity: Int) = CartItem().apply {
        id = item.id
        skuId = item.skuId
        sellerId = item.sellerId
        this.quantity = quantity
    }

    companion object {
        @JvmField
        val instance = CartProductManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
