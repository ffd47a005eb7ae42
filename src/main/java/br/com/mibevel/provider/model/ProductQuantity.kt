/*
 * Gson fills products from the capitalized JSON key Products.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class ProductQuantity(@SerializedName("Products") val products: List<ProductQuantityItem>)
