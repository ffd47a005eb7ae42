/*
 * Gson model of the cashback-expiring reply.
 */
package br.com.mibevel.base.cashback.api.response

import com.google.gson.annotations.SerializedName

/**
 * The amount is Int cents and the date is a raw string. The program ref and operation id identify
 * the expiring entry.
 */
data class ExpireInDaysResponse(
    @SerializedName("expire_cashback_amount") val expireCashbackAmount: Int,
    @SerializedName("expire_days") val expireDays: Int,
    @SerializedName("expire_at") val expireAt: String,
    @SerializedName("expire_cashback_program_ref_id") val expireCashbackProgramRefId: String,
    @SerializedName("expire_operation_id") val expireOperationId: Int
)
