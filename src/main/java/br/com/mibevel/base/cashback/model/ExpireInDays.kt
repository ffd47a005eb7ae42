package br.com.mibevel.base.cashback.model

/**
 * Describes one cashback amount that is due to expire; every field is non-null.
 */
data class ExpireInDays

(
    /**
     * The amount of cashback that will expire
     */
    val expireCashbackAmount: Float,
    /**
     * Number of days before the cashback amount will expire
     */
    val expireDays: Int,
    /**
     * Date that the cashback amount will expire
     */
    val expireAt: String,
    /**
     * The reference id of the cashback program whose balance will expire.
     */
    val expireCashbackProgramRefId: String,
    /**
     * The operation id of the cashback program whose balance will expire.
     */
    val expireOperationId: Int
)
