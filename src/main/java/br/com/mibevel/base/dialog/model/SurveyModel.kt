/*
 * Gson maps a survey JSON object onto these fields, with the answer texts and per-platform
 * visibility nested as Answers and Visible objects.
 */
package br.com.mibevel.base.dialog.model

import com.google.gson.annotations.SerializedName

data class SurveyModel(
		@SerializedName("Id")
		val id: String,
		@SerializedName("Answers")
		val answers: Answers,
		@SerializedName("DisplayMode")
		val displayMode: Int,
		@SerializedName("Interval")
		val interval: Double,
		@SerializedName("Question")
		val question: String,
		@SerializedName("Visible")
		val visible: Visible
)
