/*
 * Holds a survey's negative and positive answer texts, mapped by Gson.
 */
package br.com.mibevel.base.dialog.model

import com.google.gson.annotations.SerializedName

data class Answers(
        @SerializedName("ValueNegative")
		val valueNegative: String,
        @SerializedName("ValuePositive")
		val valuePositive: String
)
