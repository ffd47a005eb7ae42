/*
 * Request body carrying a client id, optional dependent id, the chosen installments and optional
 * card data in one payload; clientId is the only field that cannot be null.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

class DTORequestCreateOrderAndTransaction(
    @SerializedName("ClientId") var clientId: String,
    @SerializedName("DependentId") var dependentId: String? = null,
    @SerializedName("Installments") var installments: List<DTOCardExtractInstallment> = emptyList(),
    @SerializedName("Debit") var debit: Debit? = null
) {
    /**
     * Card data for the debit; number, expiration date and brand may each be null.
     */
    class Debit(
            @SerializedName("CardNumber") var cardNumber: String? = null,
            @SerializedName("ExpirationDate") var expirationDate: String? = null,
            @SerializedName("Brand") var brand: String? = null
    )
}
