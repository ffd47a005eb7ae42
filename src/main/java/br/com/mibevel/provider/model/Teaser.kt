/*
 * Pairs an Effect with a Name string; both are non-null constructor properties.
 */
package br.com.mibevel.provider.model

data class Teaser(
    val Effect: Effect,
    val Name: String
)
