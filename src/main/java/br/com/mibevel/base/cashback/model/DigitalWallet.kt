/*
 * Holds a user's wallet balances, expiry date and status.
 */
package br.com.mibevel.base.cashback.model

data class DigitalWallet(
    val balanceInCents: Float,
    val pendingBalanceInCents: Float,
    val balanceExpiresOn: String?,
    val userStatus: String
)
