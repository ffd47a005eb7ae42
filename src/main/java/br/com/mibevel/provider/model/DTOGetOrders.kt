package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A page (from 1) of the orders of the client with this token.
 */
data class DTOGetOrders(
    @SerializedName("Token")
    val token: String,
    @SerializedName("Page")
    val page: Int
)
