/*
 * Either init sets the source: a cart item directly, or a product with its sku and quantity. Both
 * then list the same kind of options through show. selectOption uses the cart item if one is set.
 * Otherwise it first adds the product to the cart and finds the new item by sku id, and then
 * subscribe sends the chosen option.
 */
package br.com.mibevel.subscription.presentation.create

import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductSubscription
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager

/**
 * The subscription options of a cart item, or of a product's sku, which is added to the cart first.
 * The chosen option goes to the cart item.
 */
class SubscriptionCreatePresenter(private val view: SubscriptionCreateContract.View) : SubscriptionCreateContract.Presenter {

    private var cartItem: CartItem? = null
    private var product: Product? = null
    private var sku: Sku? = null
    private var quantity = 1
    private var options: List<ProductSubscription.Option> = listOf()

    override fun init(cartItem: CartItem) {
        this.cartItem = cartItem
        show(cartItem.subscription)
    }

    override fun init(product: Product, sku: Sku, quantity: Int) {
        this.product = product
        this.sku = sku
        this.quantity = quantity
        show(product.subscription)
    }

    private fun show(subscription: ProductSubscription?) {
        options = subscription?.options.orEmpty()
        // The selected index compares option values. For example, options 7, 15 and 30 with 15
        // selected give index 1, and no selection gives -1.
        view.setOptionsList(options.map { it.value.orEmpty() }, options.indexOfFirst { it.value == subscription?.selected?.value })
    }

    override fun selectOption(position: Int) {
        val option = options[position]
        view.showLoadingDialog()
        // A cart item set by init goes straight to subscribe; the return skips the add-to-cart
        // path.
        cartItem?.let {
            subscribe(it, option)
            return
        }
        // Without a cart item, init with a product must have run first, or these !! calls throw.
        val sku = sku!!
        CartProductManager.instance.addProduct(product!!, sku, quantity, ServiceObserver.create<Cart>({ cart ->
            cart.items.firstOrNull { it.skuId == sku.id }?.let { subscribe(it, option) } ?: run {
                view.dismissLoadingDialog()
                view.errorWhileAddingProductToCart()
            }
        }, { error ->
            view.dismissLoadingDialog()
            view.showError(error)
            view.errorWhileAddingProductToCart()
        }))
    }

    private fun subscribe(item: CartItem, option: ProductSubscription.Option) {
        // The loading dialog shown in selectOption is dismissed here in both outcomes.
        SubscriptionManager.instance.setCartItemSubscription(item, option, ServiceObserver.create<Cart>({
            view.dismissLoadingDialog()
            view.onSelectComplete()
        }, { error ->
            view.dismissLoadingDialog()
            view.showError(error)
        }))
    }

    override fun close() = view.close()
}
