package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * One of the client's shopping lists, with its products.
 */
class ShoppingList {
    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Products")
    var products: List<ProductInCart> = listOf()
}
