package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A sales channel the user can shop in. A non-empty host replaces the API host; type 1 requires a
 * logged-in client.
 */
class SalesChannel {
    @SerializedName("Type")
    var type: Int = 0

    @SerializedName("Channel")
    var channel: String? = null

    @SerializedName("Host")
    var host: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Icon")
    var icon: String? = null

    @SerializedName("Address")
    var address: String? = null
}
