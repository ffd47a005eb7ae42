package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Attaches a client to the cart, by the client's token or by a confirmation PIN.
 */
class AddClient {
    @SerializedName("Token")
    var token: String? = null

    @SerializedName("Pin")
    var pin: String? = null
}
