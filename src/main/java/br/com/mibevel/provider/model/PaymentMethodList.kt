package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * The payment methods of one payment type (a Payment.PaymentType code), in the order the store
 * lists them.
 */
class PaymentMethodList {
    @SerializedName("Type")
    var type: Int = 0

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("PaymentMethods")
    var paymentMethods: List<PaymentMethod>? = null
}
