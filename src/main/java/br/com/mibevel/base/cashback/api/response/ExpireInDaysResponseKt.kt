/*
 * Maps the expiring-cashback reply to the ExpireInDays model.
 */
@file:JvmName("ExpireInDaysResponseKt")

package br.com.mibevel.base.cashback.api.response

import br.com.mibevel.base.cashback.model.ExpireInDays
import br.com.mibevel.utils.ui.extensions.toFloatCents

/**
 * Only the amount is converted with toFloatCents. The days, date string and both ids are copied
 * unchanged.
 */
fun ExpireInDaysResponse.toExpireInDaysModel() =
    ExpireInDays(
        expireCashbackAmount.toFloatCents(),
        expireDays,
        expireAt,
        expireCashbackProgramRefId,
        expireOperationId
    )
