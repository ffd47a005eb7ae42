/*
 * Gson model of the digital-wallet reply.
 */
package br.com.mibevel.base.cashback.api.response

import com.google.gson.annotations.SerializedName

/**
 * The expiry date may be null and is kept as a raw string.
 */
data class DigitalWalletResponse (
    @SerializedName("balance_in_cents") val balanceInCents: Int,
    @SerializedName("pending_balance_in_cents") val pendingBalanceInCents: Int,
    @SerializedName("balance_expires_on") val balanceExpiresOn: String?,
    @SerializedName("user_status") val userStatus: String
)
