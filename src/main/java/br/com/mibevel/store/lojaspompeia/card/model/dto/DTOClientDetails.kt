/*
 * Client card details with dependents; the base gets a null dependent id, so isDependent stays
 * false unless dependentId is reassigned.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

class DTOClientDetails(
        clientId: String?,
        @SerializedName("CardId") var cardId: String?,
        name: String?,
        @SerializedName("Dependents") var dependents: List<DTODependent>?
) : DTOCardPerson(clientId, null, name)
