package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A gift the cart earned (e.g. by a coupon); availableItems are the items to pick from, the picked
 * ones having isSelected set. id matches the id of the rate and benefit that grants it.
 */
class Gift {
    @SerializedName("Id")
    var id: String? = null

    @SerializedName("AvailableItems")
    var availableItems: List<CartItem> = listOf()
}
