package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A search request: free text (query), a barcode (ean) or a raw API query, paged by size and
 * offset (counted in products).
 */
class SearchCriteria {
    @SerializedName("Query")
    var query: String? = null

    @SerializedName("Ean")
    var ean: String? = null

    @SerializedName("ApiQuery")
    var apiQuery: String? = null

    @SerializedName("BrandId")
    var brandId: String? = null

    @SerializedName("ProductId")
    var productId: String? = null

    @SerializedName("AutoComplete")
    var autoComplete: Boolean = false

    @SerializedName("Size")
    var size: Int = 0

    @SerializedName("Offset")
    var offset: Int = 0

    @SerializedName("OrderBy")
    var orderBy: String? = null
}
