package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

/**
 * The backend's answer about a postal code or the store chosen for it.
 */
class ResponseMessageSwlModel {
    @SerializedName("Message")
    var message: String = ""

    @SerializedName("CodeDescription")
    var codeDescription: ResponsePostalCode? = null

    companion object {
        enum class ResponsePostalCode {
            VALID, INVALIDPOSTALCODE, NOTAVAILABLEPOSTALCODE
        }
    }
}
