/*
 * One value of the extract's Installments map, carrying the same four late and next totals as the
 * top level plus a nested object that splits installments into Next, Late and Paid lists.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

/**
 * Classe que representa o retorno do extrato do cartão em JSON
 */
class DTOCardExtractGrouped(

    @SerializedName("TotalInstallmentsLate")
    var totalInstallmentsLate: Int = 0,

    @SerializedName("TotalInstallmentsNext")
    var totalInstallmentsNext: Int = 0,

    @SerializedName("TotalAmountLate")
    var totalAmountLate: Float = 0.toFloat(),

    @SerializedName("TotalAmountNext")
    var totalAmountNext: Float = 0.toFloat(),

    @SerializedName("Installments")
    var installments: Installments? = null
) {

    /**
     * Each list stays null when its key is missing from the JSON, so callers must check it before
     * iterating.
     */
    class Installments(

        @SerializedName("Next")
        var next: List<DTOCardExtractInstallment>? = null,

        @SerializedName("Late")
        var late: List<DTOCardExtractInstallment>? = null,

        @SerializedName("Paid")
        var paid: List<DTOCardExtractInstallment>? = null
    )
}
