package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * The payment methods of one payment type, in the order the store lists them.
 */
class PaymentMethodList {
    @SerializedName("Name")
    var name: String? = null

    @SerializedName("PaymentMethods")
    var paymentMethods: List<PaymentMethod>? = null
}
