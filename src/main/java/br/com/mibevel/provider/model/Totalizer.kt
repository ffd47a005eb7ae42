/*
 * Holds a set of money totals read from JSON, with each Float property bound to a PascalCase key
 * through Gson's SerializedName so Kotlin names differ from wire names.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * All ten properties are non-null Floats with no defaults, and being a data class gives
 * value-based equals, hashCode and copy over them.
 */
data class Totalizer(
    @SerializedName("InterestValue")
    val interestValue: Float,

    @SerializedName("TotalOfDiscount")
    val totalOfDiscount: Float,

    @SerializedName("TotalOfGiftCardPayment")
    val totalOfGiftCardPayment: Float,

    @SerializedName("TotalOfMerchantSellerPayment")
    val totalOfMerchantSellerPayment: Float,

    @SerializedName("TotalOfProductBundle")
    val totalOfProductBundle: Float,

    @SerializedName("TotalOfProductListPrice")
    val totalOfProductListPrice: Float,

    @SerializedName("TotalOfProductPrice")
    val totalOfProductPrice: Float,

    @SerializedName("TotalOfProductSellingPrice")
    val totalOfProductSellingPrice: Float,

    @SerializedName("TotalOfShipping")
    val totalOfShipping: Float,

    @SerializedName("TotalOfTax")
    val totalOfTax: Float
)
