/*
 * Stores nullable layout flags and a Double Type, defaulting to false and 0.0.
 */
package br.com.mibevel.provider.model

data class AvailableLayoutGrid(
    var Type: Double? = 0.0,
    var AllowchangeLayout: Boolean? = false,
    var AllowGrid: Boolean? = false,
    var AllowColumn: Boolean? = false,
    var AllowList: Boolean? = false
)
