package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Asks the freights for some items (sku, seller, quantity) to an address (its postal code).
 */
class FreightSimulation {
    @SerializedName("Address")
    var address: ClientAddress? = null

    @SerializedName("Products")
    var products: List<CartItem>? = null
}
