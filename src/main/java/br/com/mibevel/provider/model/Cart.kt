package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * The shopping cart as the backend returns it after every change.
 */
class Cart {
    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Items")
    var items: List<CartItem> = listOf()

    @SerializedName("Client")
    val client: ClientData? = null

    @SerializedName("Shipping")
    var shipping: Shipping? = null

    @SerializedName("Payment")
    var payment: Payment = Payment()

    @SerializedName("Totalizer")
    var totalizer: Totalizer = Totalizer(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)

    @SerializedName("Total")
    var total: Float = 0f

    @SerializedName("Discount")
    var discount: Float = 0f

    @SerializedName("Tax")
    var tax: Float = 0f

    @SerializedName("Coupon")
    var coupon: Coupon? = null

    @SerializedName("RatesAndBenefits")
    var ratesAndBenefits: List<RateAndBenefit>? = null

    @SerializedName("Gifts")
    var gifts: List<Gift>? = null

    /**
     * Messages about the last change (e.g. items removed); the app clears them once shown.
     */
    @SerializedName("Messages")
    var messages: MutableList<MibevelError>? = null

    /**
     * False while the cart's client may not change the profile or addresses (not logged in).
     */
    @SerializedName("CanEditData")
    var isCanEditData: Boolean = false

    /**
     * Among the installments of the available payment methods, the one with most installments
     * without interest or, when every one has interest, the one with most installments. Null
     * when no method offers installments.
     */
    fun getBestInstallment(): Installment? {
        val installments = payment.availablePaymentMethods
            ?.values
            ?.flatten()
            ?.flatMap { it.availableInstallments ?: listOf() }
            ?: return null

        return installments.filter { it.rate <= 0f }.maxByOrNull { it.count }
            ?: installments.maxByOrNull { it.count }
    }

    class Shipping {
        @SerializedName("SelectedAddress")
        var selectedAddress: ClientAddress? = null

        @SerializedName("AvailableAddresses")
        var availableAddresses: List<ClientAddress>? = null

        /**
         * Every delivery option for the selected address; items name theirs in freightIds.
         */
        @SerializedName("Freights")
        var freights: List<Freight>? = null
    }

    class Coupon {
        @SerializedName("Code")
        var code: String? = null
    }

    /**
     * A promotion applied to the cart; parameters hold its conditions, e.g. "couponCode@Marketing".
     */
    class RateAndBenefit {
        @SerializedName("Id")
        var id: String? = null

        @SerializedName("Parameters")
        var parameters: Map<String, String>? = null
    }
}
