/*
 * Describes a checkout target with an id, numeric kind, URL and seller name, all mutable and
 * defaulted so an empty instance can be built.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class TransparentCheckout(
        @SerializedName("Id") var id: String? = null,
        @SerializedName("Type") var type: Int = 0,
        @SerializedName("Url") var url: String? = null,
        @SerializedName("SellerMerchantName") var sellerMerchantName: String? = null) {

    /**
     * Codes for the type property; its constructor default 0 equals ERROR.
     */
    object Type {
        const val ERROR = 0
        const val MERCADO_PAGO = 1
        const val SAFETY_PAY = 2
        const val PAY_PAL = 3
        const val BANK_REDIRECT = 4
        const val PIX = 5
        const val AME = 6
    }
}
