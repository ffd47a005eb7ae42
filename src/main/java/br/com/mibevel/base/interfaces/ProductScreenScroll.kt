package br.com.mibevel.base.interfaces

/**
 * A product screen that can take the user to the variations to choose a sku.
 */
interface ProductScreenScroll {
    fun scrollToVariationsWithDialog()
}
