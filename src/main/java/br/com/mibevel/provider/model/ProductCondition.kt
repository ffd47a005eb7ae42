/*
 * Name/value pair whose two parts are optional, both defaulting to null.
 */
package br.com.mibevel.provider.model

data class ProductCondition(
        val name: String? = null,
        val value: String? = null
)
