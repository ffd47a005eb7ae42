/*
 * Request body for a paged card payment listing, with page starting at 1 and optional status and
 * user filter left null by default.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

class DTORequestCardPayments(
    @SerializedName("ClientId") var clientId: String? = null,
    @SerializedName("StatusPayment") var status: Int? = null,
    @SerializedName("Page") var page: Int = 1,
    @SerializedName("FilterUsers") var filter: Filter? = null
) {
    /**
     * Sent under the FilterUsers key; all defaults to false and dependent to null.
     */
    class Filter(
            @SerializedName("All") var all: Boolean = false,
            @SerializedName("DependentId") var dependent: String? = null
    )
}
