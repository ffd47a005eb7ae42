package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A variation of a product (type 0 default, 1 size, 2 colour); name is the key of Sku.variations.
 * Sorting puts variations in their display order.
 */
class OrderVariation : Comparable<OrderVariation> {
    @SerializedName("Name")
    var name: String = ""

    @SerializedName("Type")
    var type: Int = 0

    @SerializedName("Order")
    var order: Int = 0

    override fun compareTo(other: OrderVariation): Int = order.compareTo(other.order)
}
