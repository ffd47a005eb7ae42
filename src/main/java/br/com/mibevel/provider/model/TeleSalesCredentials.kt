package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Credentials of a telesales operator, sent as request headers.
 */
class TeleSalesCredentials {
    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Password")
    var password: String? = null

    @SerializedName("Utm")
    var utm: String? = null
}
