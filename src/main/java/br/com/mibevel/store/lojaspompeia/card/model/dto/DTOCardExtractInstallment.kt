/*
 * Holds a single card installment as Gson reads it under the annotated JSON names: ids, due date,
 * days late, amounts, and the paid and pending flags. Every parameter has a default, so Kotlin
 * adds a no-arg constructor and any absent key keeps its default.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

class DTOCardExtractInstallment(

    @SerializedName("PaymentCardId")
    var paymentCardId: String? = null,

    @SerializedName("PaymentCardNumber")
    var paymentCardNumber: Int = 0,

    @SerializedName("ClientId")
    var clientId: String? = null,

    @SerializedName("DependentId")
    var dependentId: String? = null,

    @SerializedName("StoreId")
    var storeId: String? = null,

    @SerializedName("StoreNumber")
    var storeNumber: Int = 0,

    @SerializedName("InstallmentId")
    var installmentId: String? = null,

    @SerializedName("InstallmentNumber")
    var installmentNumber: Int = 0,

    @SerializedName("NumberOfInstallments")
    var numberOfInstallments: Int = 0,

    @SerializedName("DueDate")
    var dueDate: String? = null,

    @SerializedName("LateDays")
    var lateDays: Int = 0,

    @SerializedName("Value")
    var value: Float = 0.toFloat(),

    @SerializedName("InterestValue")
    var interestValue: Float = 0.toFloat(),

    @SerializedName("DiscountValue")
    var discountValue: Float = 0.toFloat(),

    @SerializedName("Total")
    var total: Float = 0.toFloat(),

    @SerializedName("PaymentType")
    var paymentType: String? = null,

    @SerializedName("Paid")
    var paid: Boolean = false,

    @SerializedName("Pending")
    var pending : Boolean? = false
) {

    /**
     * Computed on each read with no backing field, so Gson neither reads nor writes it; interest
     * 5.0 and discount 2.0 give 3.0, and the result turns negative when the discount is larger.
     */
    val interestAndDiscount: Float
        get() = interestValue - discountValue
}
