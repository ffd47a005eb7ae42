package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A gift card, voucher or cashback applied to the cart's payment. value is the amount used from
 * it, balance what it holds.
 */
class GiftCard {
    @SerializedName("Id")
    var id: String? = null

    @SerializedName("RedemptionCode")
    var redemptionCode: String? = null

    @SerializedName("Provider")
    var provider: String? = null

    @SerializedName("IsInUse")
    var isInUse: Boolean = false

    @SerializedName("SpecialCard")
    var specialCard: Boolean = false

    @SerializedName("Value")
    var value: Float = 0f

    @SerializedName("Balance")
    var balance: Float = 0f
}
