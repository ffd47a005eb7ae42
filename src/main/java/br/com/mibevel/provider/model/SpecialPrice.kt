/*
 * Gson-mapped special-price data. Every parameter has a default, so Kotlin generates a no-arg
 * constructor and absent keys keep price 0 and null descriptions.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

public class SpecialPrice(
        @SerializedName("Price") var price: Float? = 0f,
        @SerializedName("DescriptionProductPage") val descriptionProductPage: String? = null,
        @SerializedName("DescriptionProductCard") val descriptionProductCard: String? = null,
        @SerializedName("DescriptionAddProductModal") val descriptionAddProductModal: String? = null)
