/*
 * A brand's numeric id and its display name.
 */
package br.com.mibevel.brandspage.domain

data class Brand(val id: Int, val name: String)
