package br.com.mibevel.utils.base

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.io.File

@Suppress("MemberVisibilityCanBePrivate", "ObjectPropertyNaming")
object ClientUtils {

    private const val CLIENT_DATA = "clientData"

    private val context: Context
        get() = MibevelApplication.getInstance()

    /**
     * Method that saves the client on the currently session
     */
    @JvmStatic
    fun save(client: ClientData) {
        val editor = MibevelConfig.getInstance().getSharedPreferences(context).edit()
        val gson = Gson()
        // The client is stored as JSON under the same key that CookieUtils reads.
        editor.putString(CLIENT_DATA, gson.toJson(client))
        // apply() writes to disk later but updates the in-memory preferences at once, so get()
        // sees the client right away.
        editor.apply()

        // A PublishSubject only emits to current subscribers. Later subscribers never get this
        // client.
        clientLoginNotifier.onNext(client)
    }

    @Deprecated("Does not need context anymore", ReplaceWith("ClientUtils.save(client)", "br.com.mibevel.utils.base.ClientUtils"))
    @JvmStatic
    fun save(context: Context?, client: ClientData) = save(client)

    /**
     * Method that brings the currently client logged on the store
     */
    @JvmStatic
    fun get(): ClientData? {
        val gson = Gson()
        val prefs = MibevelConfig.getInstance().getSharedPreferences(context)
        val client = prefs.getString(CLIENT_DATA, "")
        return gson.fromJson(client, ClientData::class.java)
    }

    @Deprecated("Does not need context anymore", ReplaceWith("ClientUtils.get()", "br.com.mibevel.utils.base.ClientUtils"))
    @JvmStatic
    fun get(context: Context?): ClientData? = get()

    /**
     * Method that removes the client on the currently session
     */
    @JvmStatic
    fun logout() {
        val editor = MibevelConfig.getInstance().getSharedPreferences(context).edit()
        // Storing "" keeps isLogged() false. It also makes get() return null, because Gson parses
        // an empty string to null.
        editor.putString(CLIENT_DATA, "")
        editor.apply()

        // Removes the card on the currently logout
        CardController.getInstance().clear()

        // This is emitted after the card is cleared, so subscribers see a complete logout.
        clientLogoutNotifier.onNext(true)
    }

    @Deprecated("Does not need context anymore", ReplaceWith("ClientUtils.logout()", "br.com.mibevel.utils.base.ClientUtils"))
    @JvmStatic
    fun logout(context: Context?) = logout()

    /**
     * Method that check if has some loggedClient
     */
    @JvmStatic
    fun isLogged(): Boolean {
        val prefs = MibevelConfig.getInstance().getSharedPreferences(context)
        val client = prefs.getString(CLIENT_DATA, "")
        // Any non-empty stored value counts as logged in. The JSON is not parsed.
        return (client ?: "").isNotEmpty()
    }

    /**
     * Method that get Image to the ClientData if needed
     */
    @JvmStatic
    fun getClientImage(client: ClientData?): Uri? {
        return if (client != null && !client.email.isNullOrEmpty()) {
            // The stored value is either the local name from getClientImageLocalName or a URI
            // string.
            val storedValue = sharedPreference.getString(getClientImagePreferenceKey(client), null)
            if (storedValue.isNullOrEmpty()) {
                null
            } else {
                val localName = getClientImageLocalName(client)
                if (storedValue != localName) {
                    // stored value is not a file path, treat as URI
                    return try {
                        Uri.parse(storedValue)
                    } catch (e: Exception) {
                        null
                    }
                }

                // local file
                try {
                    // If the local name is recorded but the file is gone, this returns null.
                    File(context.filesDir, localName).takeIf { it.exists() }?.let {
                        Uri.fromFile(it)
                    }
                } catch (e: Exception) {
                    return null
                }
            }
        } else {
            null
        }
    }

    @JvmStatic
    fun getClientImageFile(client: ClientData?): File? =
            if (client != null && !client.email.isNullOrEmpty()) {
                // Only the local-file form counts here. A stored URI gives null.
                sharedPreference.getString(getClientImagePreferenceKey(client), null)
                        ?.takeIf { it.isNotEmpty() }
                        ?.takeIf { it == getClientImageLocalName(client) }
                        ?.let {
                            try {
                                File(context.filesDir, it).takeIf { it.exists() }
                            } catch (e: Exception) {
                                null
                            }
                        }
            } else {
                null
            }

    @JvmStatic
    fun getClientImageLocalName(client: ClientData): String = "${client.email}_profile.jpg"

    // region Login Necessity
    /**
     * Method that verify the necessity for the client to login into the app
     */
    @JvmStatic
    fun verifyNecessityLogin() = if (StoreConfig.getBoolean(ConfigurationEnum.demandLoginWhenAddToCart)) {
        // This is true only when the store demands login on add-to-cart and no client is stored.
        !isLogged()
    } else {
        false
    }

    /**
     * Method for verify if has some seller saved
     */
    @JvmStatic
    fun hasDefaultSellerWhiteLabel() = sharedPreference
            .getString("DEFAULT_SAVED_SWL_STORE", "")
            .isNullOrEmpty()
            .not()

    // endregion

    private fun getClientImagePreferenceKey(client: ClientData): String = "${client.email}_ProfilePicture"

    /**
     * Methods multi screen communication
     */
    private val clientLoginNotifier: PublishSubject<ClientData> by lazy { PublishSubject.create<ClientData>() }
    private val clientLogoutNotifier: PublishSubject<Boolean> by lazy { PublishSubject.create<Boolean>() }

    /**
     * The preferences are fetched from MibevelConfig on every access.
     */
    private val sharedPreference: SharedPreferences
        get() = MibevelConfig.getInstance().getSharedPreferences(context)

    /**
     * Method that saves the client profile image
     *
     * @param uri can be null when user want set his profile image to the default value.
     */
    @JvmStatic
    fun saveClientImage(client: ClientData, uri: String?) {
        // A null uri removes the key, so both image getters then return null.
        sharedPreference.edit()
            .putString(getClientImagePreferenceKey(client), uri)
            .apply()
    }

    /**
     * Exposing the subjects as Observable keeps callers from emitting.
     */
    @JvmStatic
    fun getLoginObservable(): Observable<ClientData> = clientLoginNotifier

    @JvmStatic
    fun getLogoutObservable(): Observable<Boolean> = clientLogoutNotifier
}
