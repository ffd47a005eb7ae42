/*
 * Gson payload for one cart line sent in a payment simulation, holding its ref_id and price in
 * cents.
 */
package br.com.mibevel.base.cashback.api.request

import com.google.gson.annotations.SerializedName

data class CashbackPayment (
    @SerializedName("ref_id") private val refId: String,
    @SerializedName("price_in_cents") private val priceInCents: Int
)
