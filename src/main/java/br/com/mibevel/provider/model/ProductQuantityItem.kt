/*
 * Stock figures for one entry, each field bound by Gson to its same-named JSON key.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class ProductQuantityItem(
    @SerializedName("dockId") val dockId: String? = null,
    @SerializedName("availableQuantity") var availableQuantity: Int = 0,
    @SerializedName("totalQuantity") val totalQuantity: Int? = null,
    @SerializedName("isUnlimited") val isUnlimited: Boolean? = null,
    @SerializedName("warehouseId") val warehouseId: String? = null,
    @SerializedName("reservedQuantity") val reservedQuantity: Int? = null,
    @SerializedName("deliveryChannels") val deliveryChannels: List<String>? = null,
    @SerializedName("timeToRefill") val timeToRefill: Any? = null,
    @SerializedName("salesChannel") val salesChannel: List<String>? = null,
    @SerializedName("skuId") val skuId: String? = null)
