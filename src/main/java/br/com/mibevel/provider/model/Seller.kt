package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A seller's offer for a sku: stock, price, list price and best installment.
 */
class Seller {
    @SerializedName("Id")
    var Id: String? = null

    @SerializedName("Quantity")
    var Quantity: Int = 0

    @SerializedName("Price")
    var Price: Float = 0f

    @SerializedName("ListPrice")
    var ListPrice: Float = 0f

    @SerializedName("SpecialPrice")
    var SpecialPrice: SpecialPrice? = null

    @SerializedName("BestInstallment")
    var BestInstallment: Installment? = null
}
