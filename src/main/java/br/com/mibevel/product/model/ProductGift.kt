/*
 * Holds a gift's description and image, which Gson reads from capitalized JSON keys.
 */
package br.com.mibevel.product.model

import com.google.gson.annotations.SerializedName

data class ProductGift(
  @SerializedName("Description")
  var description: String,
  @SerializedName("Image")
  var image: String
)
