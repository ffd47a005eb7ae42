package br.com.mibevel.subscription.models.dto

import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import com.google.gson.annotations.SerializedName

/**
 * A client's subscription: the products delivered together at one frequency, to one address, paid
 * with one card, and its next payment.
 */
class DTOSubscriptionGroup {
    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Status")
    var status: Status? = null

    @SerializedName("Plan")
    var plan: Plan? = null

    @SerializedName("Schedule")
    var schedule: Schedule? = null

    @SerializedName("Shipping")
    var shipping: ClientAddress? = null

    @SerializedName("PaymentMethod")
    var paymentMethod: DTOSubscriptionPaymentMethod? = null

    @SerializedName("Products")
    var products: List<CartItem>? = null

    enum class Status { ACTIVE, CANCELED, PAUSED }

    class Plan {
        @SerializedName("Frequency")
        var frequency: DTOSubscriptionFrequency? = null
    }

    class Schedule {
        @SerializedName("Next")
        var next: String? = null
    }
}
