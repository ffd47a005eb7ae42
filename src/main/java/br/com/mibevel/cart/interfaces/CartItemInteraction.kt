package br.com.mibevel.cart.interfaces

/**
 * Receives what the user does in a CartItemView; the action is the module's own (e.g. a
 * subscription's create or remove).
 */
interface CartItemInteraction {
    fun onGenericInteraction(action: Any)
}
