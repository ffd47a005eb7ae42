package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * The freight group of one seller's items.
 */
class FreightBySellerV2 : FreightByGroup() {
    @SerializedName("SellerId")
    var sellerId: String? = null

    @SerializedName("SellerName")
    var sellerName: String? = null

    companion object {
        /**
         * One group per seller, in the order the sellers first appear in the cart, with the items
         * that have a freight for the selected address. Empty when no item has one.
         */
        @JvmStatic
        fun create(cart: Cart): List<FreightBySellerV2> {
            val freights = cart.shipping?.freights ?: return listOf()
            return cart.items
                .filter { !it.freightIds.isNullOrEmpty() }
                .groupBy { it.sellerId }
                .map { (sellerId, items) ->
                    FreightBySellerV2().apply {
                        this.sellerId = sellerId
                        this.sellerName = items.first().sellerName
                        fill(items, freights)
                    }
                }
        }
    }
}
