/*
 * Base person record for card holders and their dependents, built from client id, dependent id and
 * name.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

open class DTOCardPerson(
        @SerializedName("ClientId") var clientId: String?,
        @SerializedName("DependentId") var dependentId: String?,
        @SerializedName("Name") var name: String?
) {
    /**
     * Null and empty dependent ids both give false, so only a non-empty id marks a dependent.
     */
    val isDependent: Boolean
        get() = !dependentId.isNullOrEmpty()
}
