/*
 * Gson fills this immutable checkout reply from the JSON keys Code and Message.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class MessageCheckout(
    @SerializedName("Code")
    val code: Int,
    @SerializedName("Message")
    val message: String
)
