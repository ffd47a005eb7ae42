package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * countryCode is a CountryCode name ("ARG", "CHL", "ECU"); currencyLocale looks like "es_AR".
 */
class StorePreferenceData {
    @SerializedName("CountryCode")
    var countryCode: String? = null

    @SerializedName("CurrencyLocale")
    var currencyLocale: String? = null
}
