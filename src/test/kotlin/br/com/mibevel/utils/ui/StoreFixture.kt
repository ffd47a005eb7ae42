package br.com.mibevel.utils.ui

import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.service.singleton.StoreConfig
import com.google.gson.Gson

/**
 * Loads a store preference as the start does: its country and, when given, its localized masks.
 */
fun useStore(country: String? = null, masks: String? = null, currencyLocale: String? = null) {
    val configuration = masks?.let { """"localizedMask":$it""" } ?: ""
    val data = listOfNotNull(country?.let { """"CountryCode":"$it"""" }, currencyLocale?.let { """"CurrencyLocale":"$it"""" })
    StoreConfig.updateConfig(Gson().fromJson("""{"Configuration":{$configuration},"StorePreferenceData":{${data.joinToString(",")}}}""", StorePreference::class.java))
}

fun resetStore() = StoreConfig.updateConfig(StorePreference())
