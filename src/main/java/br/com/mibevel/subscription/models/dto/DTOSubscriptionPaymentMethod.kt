package br.com.mibevel.subscription.models.dto

import com.google.gson.annotations.SerializedName

/**
 * A saved card a subscription is paid with: its payment system and its account (masked number).
 */
class DTOSubscriptionPaymentMethod {
    @SerializedName("SystemName")
    var systemName: String? = null

    @SerializedName("Account")
    var account: Account? = null

    class Account {
        @SerializedName("Id")
        var id: String? = null

        @SerializedName("CardNumber")
        var cardNumber: String? = null
    }
}
