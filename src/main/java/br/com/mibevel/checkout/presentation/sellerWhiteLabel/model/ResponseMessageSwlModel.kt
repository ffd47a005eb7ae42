package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

/**
 * The backend's answer to choosing a store for a postal code.
 */
class ResponseMessageSwlModel {
    @SerializedName("Message")
    var message: String? = null
}
