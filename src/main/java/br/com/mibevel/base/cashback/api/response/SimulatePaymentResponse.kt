/*
 * Gson model of the simulation reply.
 */
package br.com.mibevel.base.cashback.api.response

import com.google.gson.annotations.SerializedName

/**
 * The JSON field applicable_balance_in_cents is exposed as balance.
 */
data class SimulatePaymentResponse (
    @SerializedName("applicable_balance_in_cents") val balance: Int
)
