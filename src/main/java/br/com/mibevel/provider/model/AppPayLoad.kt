/*
 * Maps capitalized JSON keys through Gson onto nullable fields, one of them a Base64 QR image
 * string.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * When the object is built in Kotlin without an expiry, expiresAt falls back to 1 January 1900,
 * parsed by the Date(String) constructor.
 */
data class AppPayLoad(
    @SerializedName("Code")
    val code: String? = null,

    @SerializedName("QRCodeBase64Image")
    val qRCodeBase64Image: String? = null,

    @SerializedName("ExpiresAt")
    val expiresAt: Date? = Date("01/01/1900"),

    @SerializedName("PaymentId")
    val paymentId: String? = null,

    @SerializedName("TransactionId")
    val transactionId: String? = null
)
