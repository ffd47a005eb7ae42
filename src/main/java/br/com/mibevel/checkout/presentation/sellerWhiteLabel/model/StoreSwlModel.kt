package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

/**
 * A store that delivers to a postal code, and whose sales channel serves it.
 */
class StoreSwlModel(
    @SerializedName("Name")
    val nameStore: String? = null,
    @SerializedName("Id")
    val idStore: String? = null
)
