package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

/**
 * The store configuration's seller white label (stores chosen by postal code).
 */
class DefaultPostalCodeSwlModel {
    /** Whether the client may buy before telling a postal code. */
    @SerializedName("CanBuyWithoutZip")
    var canBuyWithoutZip: Boolean? = null
}
