package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Subscription offer of a product or cart item: the options it can be subscribed with and the one
 * chosen, if any.
 */
class ProductSubscription {
    @SerializedName("Options")
    var options: List<Option>? = null

    @SerializedName("Selected")
    var selected: Option? = null

    class Option {
        @SerializedName("Value")
        var value: String? = null
    }
}
