package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A payment to set on the cart: the method (PaymentMethod.id as text), the number of
 * installments and the value paid with it. accountId names a saved card.
 */
class AddPayment {
    @SerializedName("MethodId")
    var methodId: String? = null

    @SerializedName("Installment")
    var installment: Int = 0

    @SerializedName("Value")
    var value: Float = 0f

    @SerializedName("AccountId")
    var accountId: String? = null

    @SerializedName("DeadLines")
    var deadLines: String? = null
}
