package br.com.mibevel.provider.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The store's settings: configuration maps each ConfigurationEnum name to its value.
 */
class StorePreference {
    @SerializedName("Configuration")
    var configuration: JsonObject? = null

    @SerializedName("StorePreferenceData")
    var storePreferenceData: StorePreferenceData? = null
}
