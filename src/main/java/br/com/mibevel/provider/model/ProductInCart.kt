package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A product as a shopping list stores it: one sku with its image and price as text.
 */
class ProductInCart {
    @SerializedName("ProductKey")
    var productKey: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("SkuId")
    var skuId: String? = null

    @SerializedName("Image")
    var image: String? = null

    @SerializedName("Price")
    var price: String? = null
}
