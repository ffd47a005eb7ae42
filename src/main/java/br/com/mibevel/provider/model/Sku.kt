/*
 * Models one product SKU as Gson reads it, with nullable descriptive fields, kit and measurement
 * data, sellers and images. Sellers and images sit in private backing fields, so their public
 * accessors never return null. Availability is worked out from seller stock.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class Sku {

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("EAN")
    var ean: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("SkuName")
    var skuName: String? = null

    @SerializedName("IsKit")
    var isKit: Boolean = false

    @SerializedName("IsKitLook")
    var isKitLook: Boolean = false

    @SerializedName("UnitMultiplier")
    var unitMultiplier: Float = 1f

    @SerializedName("KitItems")
    var kitItems: List<KitItem>? = null

    @SerializedName("ComplementName")
    var complementName: String? = null

    @SerializedName("Sellers")
    private var iSellers: List<Seller>? = null

    /**
     * Gson may leave the backing iSellers null, so this getter returns an empty list instead.
     * Setting it replaces the backing list.
     */
    var sellers
        get() = iSellers ?: listOf()
        set(value) {
            this.iSellers = value
        }

    @SerializedName("Images")
    private var iImages: List<Image>? = null

    var images
        get() = iImages ?: listOf()
        set(value) {
            this.iImages = value
        }

    @SerializedName("Selected")
    var selected: Boolean = false

    @SerializedName("Variations")
    var variations: HashMap<String, List<String>>? = null

    @SerializedName("ReferenceId")
    var referenceId: List<ReferenceId>? = null

    @SerializedName("Order")
    var order: Int = 0

    @SerializedName("Measurement")
    var measurement: String? = null

    @SerializedName("MeasurementPrice")
    var measurementPrice: Float = 0f

    @SerializedName("MeasurementUnit")
    var measurementUnit: String? = null

    @SerializedName("Videos")
    var videos: List<String>? = null

    /**
     * True once any seller has Quantity above zero, so quantities 0 and 3 give true. Null or empty
     * sellers give false.
     */
    fun isAvailable() : Boolean = iSellers?.any { it.Quantity > 0 } ?: false

    /**
     * Null when kitItems is null; otherwise the kit item ids in list order.
     */
    fun getItemsSkuIds() : List<String>? = kitItems?.map { it.id }

    /**
     * Reads through the sellers and images getters, so missing lists print as []. EAN, kit,
     * measurement and video fields are left out.
     */
    override fun toString(): String {
        return "Sku{" +
                "Id='" + id + '\''.toString() +
                ", Name='" + name + '\''.toString() +
                ", SkuName='" + skuName + '\''.toString() +
                ", ComplementName=" + complementName +
                ", Sellers=" + sellers +
                ", Images=" + images +
                ", Selected=" + selected +
                ", Variations=" + variations +
                ", ReferenceId=" + referenceId +
                ", Order=" + order +
                '}'.toString()
    }

}
