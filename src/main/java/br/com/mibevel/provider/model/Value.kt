/*
 * Pairs a name string with a value string, both immutable.
 */
package br.com.mibevel.provider.model

data class Value(
    val Name:String,
    val Value:String
)
