/*
 * Holds the Gson-mapped response that pairs a card payment order with its transaction; either may
 * be null.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

class DTOResponseCreateOrderAndTransaction(
    @SerializedName("PaymentOrder")
    var payment: DTOCardPayment? = null,

    @SerializedName("Transaction")
    var transaction: DTOCardPaymentTransaction? = null
)
