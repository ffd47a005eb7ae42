/*
 * Prediction text plus id; Gson fills PlaceId from JSON key place_id.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class PredictionItem(@SerializedName("place_id") val PlaceId: String, val description: String)
