/*
 * Holds one card payment order as Gson maps it from JSON keys, together with its installments and
 * transactions, and turns the raw numeric payment status into a Status value on each read.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

class DTOCardPayment(
    @SerializedName("PaymentOrderId") var id: String? = null,
    @SerializedName("StoreId") var storeId: String? = null,
    @SerializedName("ClientId") var clientId: String? = null,
    @SerializedName("DependentId") var dependentId: String? = null,
    @SerializedName("Total") var total: Float = 0.0f,
    @SerializedName("NumberInstallments") var numberInstallments: Int = 0,
    @SerializedName("IssuanceDate") var issuanceDate: String? = null,
    @SerializedName("StatusPayment") var statusPayment: Int = 0,
    @SerializedName("StatusPaymentDescription") var statusPaymentDescription: String? = null,
    @SerializedName("ProcessDate") var processDate: String? = null,
    @SerializedName("Installments") var installments: List<DTOCardExtractInstallment>? = null,
    @SerializedName("Transactions") var transactions: List<DTOCardPaymentTransaction>? = null
) {

    enum class Status {
        UNKNOWN,
        PENDING,
        FINISHED,
        CANCELED
    }

    /**
     * Recomputed from statusPayment on every access, so it follows later writes to that field; for
     * example 1 gives FINISHED, while any code outside 0 to 2, such as 5, gives UNKNOWN.
     */
    val status: Status
        get() = when (statusPayment) {
            0 -> Status.PENDING
            1 -> Status.FINISHED
            2 -> Status.CANCELED
            else -> Status.UNKNOWN
        }
}
