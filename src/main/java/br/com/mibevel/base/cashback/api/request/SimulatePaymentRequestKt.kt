/*
 * Turns a CartItem into the CashbackPayment line used in a simulation request.
 */
@file:JvmName("SimulatePaymentRequestKt")

package br.com.mibevel.base.cashback.api.request

import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.utils.ui.extensions.toCents

/**
 * Sends realId as ref_id and the price converted through toCents.
 */
fun CartItem.toCashbackPayment(): CashbackPayment = CashbackPayment(
    realId,
    price.toCents()
)
