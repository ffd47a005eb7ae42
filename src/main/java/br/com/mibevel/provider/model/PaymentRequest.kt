package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Sets the cart's payments and the gift cards to keep alongside them.
 */
class PaymentRequest {
    @SerializedName("Payments")
    var payments: MutableList<AddPayment>? = null

    @SerializedName("GiftCards")
    var giftCards: List<GiftCard>? = null
}
