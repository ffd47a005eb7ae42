/*
 * Stores each cached object as Gson JSON under a fixed key in MibevelConfig's preferences file,
 * and reads it back by parsing that JSON into the requested class. Getters return null when
 * nothing was stored, except favorites, which falls back to an empty Favorites.
 */
package br.com.mibevel.service.singleton

import android.content.SharedPreferences
import br.com.mibevel.provider.model.Home
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.service.MibevelApplication
import com.google.gson.Gson

/**
 * Answers kept between starts, in the app's preferences.
 */
class Cache {

    /**
     * Looked up on every access from the application instance, so Cache holds no reference of its
     * own.
     */
    private val preferences: SharedPreferences
        get() = MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance())

    val storePreference: StorePreference?
        get() = read(STORE_PREFERENCE, StorePreference::class.java)

    val theme: MibevelTheme?
        get() = read(THEME, MibevelTheme::class.java)

    fun saveStorePreference(storePreference: StorePreference) = write(STORE_PREFERENCE, storePreference)

    fun saveTheme(theme: MibevelTheme) = write(THEME, theme)

    val favorites: Favorites
        get() = read(FAVORITES, Favorites::class.java) ?: Favorites()

    fun saveFavorites(favorites: Favorites) = write(FAVORITES, favorites)

    /**
     * Each home id gets its own key, e.g. id abc is stored under CacheHomeabc, while a null id
     * uses CacheHome itself.
     */
    fun getHome(id: String?): Home? = read(HOME + (id ?: ""), Home::class.java)

    fun saveHome(home: Home, id: String?) = write(HOME + (id ?: ""), home)

    private fun <T> read(key: String, type: Class<T>): T? =
        preferences.getString(key, null)?.let { Gson().fromJson(it, type) }

    private fun write(key: String, value: Any) {
        // apply writes to disk asynchronously, and a later read in the same process already sees
        // the new value.
        preferences.edit().putString(key, Gson().toJson(value)).apply()
    }

    /**
     * The ids of the products the user marked as favourite.
     */
    class Favorites {
        var productIds: MutableList<String> = mutableListOf()
    }

    companion object {
        private const val FAVORITES = "CacheFavorites"
        private const val STORE_PREFERENCE = "CacheStorePreference"
        private const val THEME = "CacheTheme"
        private const val HOME = "CacheHome"
    }
}
