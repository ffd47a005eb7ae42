/*
 * Contract for choosing a subscription option for either a cart item or a product sku with a
 * quantity. The view shows option labels and reports completion, a failed add to cart, errors and
 * closing.
 */
package br.com.mibevel.subscription.presentation.create

import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface SubscriptionCreateContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun setOptionsList(options: List<String>, selected: Int)
        fun onSelectComplete()
        fun errorWhileAddingProductToCart()
        fun close()
    }

    interface Presenter {
        fun init(cartItem: CartItem)
        fun init(product: Product, sku: Sku, quantity: Int)
        fun selectOption(position: Int)
        fun close()
    }
}
