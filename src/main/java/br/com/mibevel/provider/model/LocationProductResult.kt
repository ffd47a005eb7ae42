/*
 * Pairs one SKU identifier with its list of balance entries.
 */
package br.com.mibevel.provider.model

data class LocationProductResult(val balance: List<BalanceItem>, val skuId: String)
