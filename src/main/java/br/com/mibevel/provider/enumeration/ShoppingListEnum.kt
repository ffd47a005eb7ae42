package br.com.mibevel.provider.enumeration

/**
 * Kind of shopping list the store uses; None means the store has none.
 */
enum class ShoppingListEnum {
    None,
    MIBEVEL,
    Organomix
}
