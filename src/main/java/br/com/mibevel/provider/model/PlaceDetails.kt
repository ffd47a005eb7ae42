/*
 * A resolved place's address parts and coordinates; only neighborhood is optional, defaulting to
 * null.
 */
package br.com.mibevel.provider.model

data class PlaceDetails(
    val city: String,
    val country: String,
    val formatted_address: String,
    val latitude: Double,
    val longitude: Double,
    val neighborhood: String? = null,
    val place_id: String,
    val state: String,
    val street: String
)
