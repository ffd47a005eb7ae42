package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * An item of the cart (or of a gift): one sku of one seller. freightIds are the ids of the
 * Cart.shipping freights that can deliver it, selectedFreightId the one chosen for it.
 */
class CartItem {
    @SerializedName("Id")
    var id: String = ""

    @SerializedName("RealId")
    var realId: String = ""

    @SerializedName("Name")
    var name: String = ""

    @SerializedName("SkuId")
    var skuId: String? = null

    @SerializedName("SkuName")
    var skuName: String? = null

    @SerializedName("SellerId")
    var sellerId: String? = null

    @SerializedName("SellerName")
    var sellerName: String? = null

    @SerializedName("Quantity")
    var quantity: Int = 0

    /**
     * Unit price.
     */
    @SerializedName("Price")
    var price: Float = 0f

    @SerializedName("Image")
    var image: Image = Image()

    @SerializedName("IsSelected")
    var isSelected: Boolean = false

    @SerializedName("FreightIds")
    var freightIds: List<String>? = null

    @SerializedName("SelectedFreightId")
    var selectedFreightId: String? = null

    @SerializedName("Subscription")
    var subscription: ProductSubscription? = null
}
