/*
 * Maps the wallet reply to the app's DigitalWallet model.
 */
@file:JvmName("DigitalWalletResponseKt")

package br.com.mibevel.base.cashback.api.response

import br.com.mibevel.base.cashback.model.DigitalWallet
import br.com.mibevel.utils.ui.extensions.toFloatCents

/**
 * Both cent balances go through toFloatCents, while the expiry date and status pass through
 * unchanged.
 */
fun DigitalWalletResponse.toDigitalWalletModel() =
    DigitalWallet(
        balanceInCents.toFloatCents(),
        pendingBalanceInCents.toFloatCents(),
        balanceExpiresOn,
        userStatus
    )
