package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

/**
 * One page of the client's payments; null when the response lacks the key.
 */
class DTOResponseCardPayments(
    @SerializedName("Payments")
    var payments: List<DTOCardPayment>? = null
)
