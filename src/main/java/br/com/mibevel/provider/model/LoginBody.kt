package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Credentials sent to log in, confirm a PIN or reset a password; unset fields stay null.
 */
class LoginBody {
    @SerializedName("Token")
    var token: String? = null

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Password")
    var password: String? = null

    @SerializedName("Pin")
    var pin: String? = null
}
