/*
 * A named province holding its list of Canton entries.
 */
package br.com.mibevel.provider.model

data class Province(val cantons: List<Canton>, val name: String)
