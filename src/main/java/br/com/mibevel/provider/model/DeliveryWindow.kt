package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A scheduled delivery period (ISO 8601 start and end) and what it adds to the freight's price.
 */
class DeliveryWindow {
    @SerializedName("StartDateUtc")
    var startDate: String? = null

    @SerializedName("EndDateUtc")
    var endDate: String? = null

    @SerializedName("Price")
    var price: Float = 0f
}
