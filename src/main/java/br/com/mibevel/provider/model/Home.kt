package br.com.mibevel.provider.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The home screen: its elements (banners, lists, videos...) in display order.
 */
class Home {
    @SerializedName("Elements")
    val elements: List<JsonObject>? = null
}
