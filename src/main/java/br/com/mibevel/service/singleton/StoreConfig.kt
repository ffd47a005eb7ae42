package br.com.mibevel.service.singleton

import android.content.Context
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.ShoppingListEnum
import br.com.mibevel.provider.model.CustomMenu
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.provider.model.StorePreferenceData
import br.com.mibevel.service.MibevelApplication
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The loaded store preference: its configuration values, read by ConfigurationEnum name.
 */
object StoreConfig {

    private const val NAVIGATION_MENU = "navigationMenu"
    private const val SHOPPING_LIST_TYPE = "shoppingListType"

    private var configuration: JsonObject? = null

    var storePreferenceData: StorePreferenceData? = null
        private set

    @JvmStatic
    fun updateConfig(storePreference: StorePreference) {
        configuration = storePreference.configuration
        storePreferenceData = storePreference.storePreferenceData
    }

    private fun get(key: ConfigurationEnum): JsonElement? =
        configuration?.get(key.name)?.takeUnless { it.isJsonNull }

    /**
     * The value as JSON text, for Gson to parse into its model.
     */
    @JvmStatic
    fun getJson(key: ConfigurationEnum): String? = get(key)?.toString()

    /**
     * The value when it is a JSON object, to read its keys.
     */
    @JvmStatic
    fun getJsonObject(key: ConfigurationEnum): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

    @JvmStatic
    fun getBoolean(key: ConfigurationEnum): Boolean {
        val value = get(key) ?: return false
        return value.isJsonPrimitive && value.asString.toBoolean()
    }

    @JvmStatic
    fun getString(key: ConfigurationEnum): String? {
        val value = get(key) ?: return null
        return if (value.isJsonPrimitive) value.asString else value.toString()
    }

    @JvmStatic
    fun getKey(key: ConfigurationEnum): String? = getString(key)

    /**
     * The value as Gson's plain types: String, Double, Boolean, List or Map.
     */
    @JvmStatic
    fun getObjectAny(key: ConfigurationEnum): Any? = get(key)?.let { Gson().fromJson(it, Any::class.java) }

    @JvmStatic
    fun getNavigationMenu(configuration: JsonObject?): CustomMenu? =
        configuration?.get(NAVIGATION_MENU)?.let { Gson().fromJson(it, CustomMenu::class.java) }

    /**
     * The kind of shopping list the store uses, by its name; None when unset or unknown.
     */
    @JvmStatic
    fun getConfigurationShoppingListType(): ShoppingListEnum {
        val type = configuration?.get(SHOPPING_LIST_TYPE)?.takeUnless { it.isJsonNull }?.asString
        return ShoppingListEnum.values().firstOrNull { it.name == type } ?: ShoppingListEnum.None
    }

    @JvmStatic
    fun getContext(): Context = MibevelApplication.getInstance()
}
