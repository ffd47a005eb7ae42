/*
 * An immutable size option that is enabled and unchecked unless told otherwise.
 */
package br.com.mibevel.product.model

data class VariationSize(val name: String, val enable: Boolean = true, val checked: Boolean = false) {

}
