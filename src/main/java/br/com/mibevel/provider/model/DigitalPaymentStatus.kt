package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Status of a digital payment (Pix...), e.g. "pending", "finished" or "failed".
 */
class DigitalPaymentStatus {
    @SerializedName("Status")
    val status: String? = null
}
