/*
 * Records a warehouse's id, name and address with its reserved and total quantities.
 */
package br.com.mibevel.provider.model

data class BalanceItem(
    val reservedQuantity: Int,
    val totalQuantity: Int,
    val warehouseAddress: String,
    val warehouseId: String,
    val warehouseName: String
)
