package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * From minQuantity units on, each unit costs value, until dateRange.to (ISO 8601, UTC).
 */
class PricesFixedReturnItem {
    @SerializedName("MinQuantity")
    var minQuantity: Int = 0

    @SerializedName("Value")
    var value: Float = 0f

    @SerializedName("DateRange")
    var dateRange: DateRange = DateRange()

    class DateRange {
        @SerializedName("To")
        var to: String = ""
    }
}
