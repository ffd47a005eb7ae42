package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

/**
 * The store configuration's seller white label (stores chosen by postal code): whether the client
 * may buy before telling a postal code, and the store (with its postal code) that serves a client
 * who tells none.
 */
class DefaultPostalCodeSwlModel {
    @SerializedName("CanBuyWithoutZip")
    var canBuyWithoutZip: Boolean? = null

    @SerializedName("DefaultStorePostalCode")
    var defaultStorePostalCode: String? = null

    @SerializedName("DefaultSellerWhiteLabelId")
    var defaultSellerWhiteLabelId: String? = null

    @SerializedName("DefaultSellerWhiteLabelName")
    var defaultSellerWhiteLabelName: String? = null
}
