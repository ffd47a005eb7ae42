package br.com.mibevel.checkout.model

import com.google.gson.annotations.SerializedName

/**
 * The store's configuration obligatoryResponsibleForDelivery: whether a pickup needs the name of
 * who picks it up ("true"), and the warning shown about it.
 */
class DeliveryData {
    @SerializedName("ReceiverNameRequired")
    val receiverNameRequired: String? = null

    @SerializedName("Message")
    val message: String? = null
}
