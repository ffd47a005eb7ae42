package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Attaches a client to the cart, by the client's token, by a confirmation PIN or, for a client who
 * has not logged in, by e-mail.
 */
class AddClient {
    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Token")
    var token: String? = null

    @SerializedName("Pin")
    var pin: String? = null
}
