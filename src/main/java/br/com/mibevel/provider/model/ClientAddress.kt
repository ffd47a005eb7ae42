package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class ClientAddress {
    @SerializedName("AddressId")
    var addressId: String? = null

    @SerializedName("CartId")
    var cartId: String? = null

    @SerializedName("ClientToken")
    var clientToken: String? = null

    @SerializedName("ReceiverName")
    var receiverName: String? = null

    @SerializedName("PostalCode")
    var postalCode: String? = null

    @SerializedName("Street")
    var street: String? = null

    @SerializedName("Number")
    var number: String? = null

    @SerializedName("Complement")
    var complement: String? = null

    @SerializedName("Neighborhood")
    var neighborhood: String? = null

    @SerializedName("City")
    var city: String? = null

    @SerializedName("State")
    var state: String? = null

    @SerializedName("Country")
    var country: String? = null

    /**
     * Longitude first, then latitude, as text.
     */
    @SerializedName("GeoCoordinates")
    var geoCoordinates: List<String>? = null

    /**
     * The address on one line, e.g. "Rua A, 10 - Apto 2 - Centro - São Paulo/SP - 01000-000";
     * empty parts are left out.
     */
    val stringAddress: String
        get() {
            val streetLine = listOfNotNull(street, number).filter { it.isNotBlank() }.joinToString(", ")
            val cityLine = listOfNotNull(city, state).filter { it.isNotBlank() }.joinToString("/")
            return listOfNotNull(streetLine, complement, neighborhood, cityLine, postalCode)
                .filter { it.isNotBlank() }
                .joinToString(" - ")
        }
}
