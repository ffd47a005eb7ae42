/*
 * Holds the checkout consent flags and the buyer's identity fields, which Gson maps to the JSON
 * keys named in each annotation.
 */
package br.com.mibevel.provider.model.viewmodel

import com.google.gson.annotations.SerializedName

data class CheckoutTerms(
        @SerializedName("SaveData")
		val saveData: String,
        @SerializedName("News")
		val news: String,
        @SerializedName("Termos")
		val terms: String,
        @SerializedName("Cpf")
		val cpf: String,
        @SerializedName("Name")
		val name: String,
        @SerializedName("LastName")
		val lastName: String,
        @SerializedName("Email")
		val email: String
)
