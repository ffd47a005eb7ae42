/*
 * Holds a single balance value from a simulated payment.
 */
package br.com.mibevel.base.cashback.model

data class SimulatePayment(
    val balance: Float
)
