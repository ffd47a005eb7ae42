/*
 * Holds an id, quantity and seller id, which Gson reads from capitalized JSON keys.
 */
package br.com.mibevel.product.model

import com.google.gson.annotations.SerializedName

data class DTOGetGifts(
  @SerializedName("Id")
  var id: String,
  @SerializedName("Quantity")
  var quantity: Int,
  @SerializedName("SellerId")
  var sellerId: String
)
