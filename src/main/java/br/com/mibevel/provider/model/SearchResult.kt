package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * One page of a search: the products found, the suggested terms and the total number of products.
 */
class SearchResult {
    @SerializedName("Products")
    var products: List<Product>? = null

    @SerializedName("Terms")
    var terms: List<String>? = null

    @SerializedName("Total")
    var total: Int? = null
}
