package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A delivery (or in-store pickup) option. When it has delivery windows, one of them must be
 * chosen (selectedDeliveryWindows).
 */
class Freight {
    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Description")
    var description: String? = null

    @SerializedName("Price")
    var price: Float = 0f

    /**
     * How long delivery takes: "5bd" five business days, "2d" two days, "3h" three hours.
     */
    @SerializedName("ShippingEstimate")
    var shippingEstimate: String? = null

    @SerializedName("AvailableDeliveryWindows")
    val availableDeliveryWindows: List<DeliveryWindow>? = null

    @SerializedName("SelectedDeliveryWindows")
    var selectedDeliveryWindows: DeliveryWindow? = null

    /**
     * Who picks the order up, for a pickup option.
     */
    @SerializedName("ReceiverName")
    var receiverName: String? = null

    /**
     * A pickup at the store the description names, rather than a delivery.
     */
    @SerializedName("IsPickup")
    var isPickup: Boolean = false
}
