package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Paying total in count installments of value each, at rate percent interest a month (0 means
 * interest-free).
 */
class Installment {
    @SerializedName("Count")
    var count: Int = 0

    @SerializedName("Value")
    var value: Float = 0f

    @SerializedName("Total")
    var total: Float = 0f

    @SerializedName("Rate")
    var rate: Float = 0f

    /**
     * Due days of a promissory payment.
     */
    @SerializedName("DeadLines")
    var deadLines: String? = null

    @SerializedName("InstallmentLabelProductPage")
    var installmentLabelProductPage: String? = null

    @SerializedName("InstallmentLabelAddProductModal")
    var installmentLabelAddProductModal: String? = null
}
