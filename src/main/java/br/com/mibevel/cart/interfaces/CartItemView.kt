package br.com.mibevel.cart.interfaces

import br.com.mibevel.provider.model.CartItem

/**
 * A view that a cart item's row shows for the item (e.g. its subscription).
 */
interface CartItemView {
    fun setCartItem(item: CartItem, interaction: CartItemInteraction?)
}
