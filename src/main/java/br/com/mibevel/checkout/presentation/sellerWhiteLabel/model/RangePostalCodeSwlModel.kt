package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

/**
 * The stores that deliver to a postal code.
 */
class RangePostalCodeSwlModel {
    @SerializedName("PostalCode")
    var postalCode: String? = null

    @SerializedName("Stores")
    var storeList: List<StoreSwlModel>? = null
}
