/*
 * Maps the simulation reply to the SimulatePayment model.
 */
@file:JvmName("SimulatePaymentResponseKt")

package br.com.mibevel.base.cashback.api.response

import br.com.mibevel.base.cashback.model.SimulatePayment
import br.com.mibevel.utils.ui.extensions.toFloatCents

/**
 * Holds only the applicable balance, converted from Int cents with toFloatCents.
 */
fun SimulatePaymentResponse.toSimulatePaymentResponseModel() =
    SimulatePayment(
        balance.toFloatCents(),
    )
