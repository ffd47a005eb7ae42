/*
 * Gson maps the JSON card extract here: counts and amounts for late and upcoming installments,
 * and, under the Installments key, a string-keyed map of grouped extracts that is null when
 * absent.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

class DTOCardExtract(

    @SerializedName("TotalInstallmentsLate")
    var totalInstallmentsLate: Int = 0,

    @SerializedName("TotalInstallmentsNext")
    var totalInstallmentsNext: Int = 0,

    @SerializedName("TotalAmountLate")
    var totalAmountLate: Float = 0.toFloat(),

    @SerializedName("TotalAmountNext")
    var totalAmountNext: Float = 0.toFloat(),

    @SerializedName("Installments")
    var groups: Map<String, DTOCardExtractGrouped>? = null
)
