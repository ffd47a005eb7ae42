package br.com.mibevel.subscription.models.dto

import com.google.gson.annotations.SerializedName

/**
 * How often a subscription delivers: every interval days.
 */
class DTOSubscriptionFrequency {
    @SerializedName("Interval")
    var interval: Int = 0
}
