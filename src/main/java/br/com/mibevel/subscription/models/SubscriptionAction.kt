package br.com.mibevel.subscription.models

import br.com.mibevel.provider.model.CartItem

/**
 * What a cart item's subscription footer asks of the cart: choose a subscription for the item, or let it go.
 */
class SubscriptionAction(val type: Type, val item: CartItem) {
    enum class Type { CREATE, REMOVE }
}
