/*
 * Pairs two strings as a name and a value; as a data class, instances compare by those values.
 */
package br.com.mibevel.provider.model

data class Parameter(
    val Name: String,
    val Value: String
)
