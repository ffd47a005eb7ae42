/*
 * Gson body for the simulate-payment POST: the user, order, shipping and requested cashback
 * amounts, plus the per-item cashback payments.
 */
package br.com.mibevel.base.cashback.api.request

import com.google.gson.annotations.SerializedName

/**
 * All amounts are Int cents. The private fields are still serialized because Gson reads fields by
 * reflection.
 */
data class SimulatePaymentRequest (
    @SerializedName("user_ref_id") private val userRefId: String,
    @SerializedName("order_amount_in_cents") private val orderAmountInCents: Int,
    @SerializedName("shipping_in_cents") private val shippingInCents: Int,
    @SerializedName("cashback_balance_to_apply_in_cents") private val cashbackBalanceToApplyInCents: Int,
    @SerializedName("cashback_payments") private val cashbackPayments: List<CashbackPayment>
)
