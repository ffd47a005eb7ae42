package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

/**
 * The stores that deliver to a postal code, the address the postal code names and whether it is
 * served.
 */
class RangePostalCodeSwlModel {
    @SerializedName("PostalCode")
    var postalCode: String? = null

    @SerializedName("Street")
    var street: String? = null

    @SerializedName("Neighbourhood")
    var neighbourhood: String? = null

    @SerializedName("City")
    var city: String? = null

    @SerializedName("Stores")
    var storeList: List<StoreSwlModel>? = null

    @SerializedName("ResponseMessageSwl")
    var responseMessageSwl: ResponseMessageSwlModel? = null
}
