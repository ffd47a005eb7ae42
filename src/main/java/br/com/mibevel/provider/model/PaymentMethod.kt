package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class PaymentMethod {
    @SerializedName("Id")
    var id: Int = 0

    /**
     * The method's own name where its type offers several (e.g. a bank).
     */
    @SerializedName("Name")
    var name: String? = null

    /**
     * Card brand code, as in CreditCard.brand.
     */
    @SerializedName("Brand")
    var brand: Int = 0

    @SerializedName("AvailableInstallments")
    var availableInstallments: List<Installment>? = null

    @SerializedName("SelectedInstallment")
    var selectedInstallment: Installment? = null
}
