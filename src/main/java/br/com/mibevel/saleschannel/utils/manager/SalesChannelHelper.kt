package br.com.mibevel.saleschannel.utils.manager

import android.net.Uri
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.base.ClientUtils
import com.google.gson.Gson

object SalesChannelHelper {
    const val SALES_CHANNEL_PREFERENCE = "SalesChannelPreference"
    private const val FIRST_TIME_OPEN_MAMBO_OCC = "FirstTimeOpenMamboOcc"

    enum class SalesChannelSuccess {
        OK,
        REQUIRE_LOGIN
    }

    @JvmStatic
    fun setSalesChannel(channel: SalesChannel): SalesChannelSuccess {

        // Mantém o esquema da URL atual, trocando apenas o host
        if (!channel.host.isNullOrEmpty()) {
            // Keeps the scheme of the current service URL and swaps only the host. A current URL
            // using http stays http, and one with no scheme gets https.
            val scheme = Uri.parse(MibevelServiceConfig.url).scheme
            MibevelServiceConfig.url = "${scheme ?: "https"}://${channel.host}"
        }

        // Define o Sales Channel no Helper
        MibevelServiceConfig.salesChannel = channel

        // A channel of type 1 needs a logged-in user with a non-empty token.
        if (channel.type == 1) {

            // Verifica se o usuário foi authenticado
            val user = ClientUtils.get()
            if (user?.token.isNullOrEmpty()) {
                return SalesChannelSuccess.REQUIRE_LOGIN
            }
        }

        // Salva o canal selecionado
        getSharedPreferences().edit()
            .putString(SALES_CHANNEL_PREFERENCE, Gson().toJson(channel))
            .apply()

        return SalesChannelSuccess.OK
    }

    @JvmStatic
    fun clearSalesChannel() {
        // Clears by storing an empty string instead of removing the key. Gson parses an empty
        // string to null, so getSalesChannel then returns null.
        getSharedPreferences().edit()
            .putString(SALES_CHANNEL_PREFERENCE, "")
            .apply()
        MibevelServiceConfig.salesChannel = null
        MibevelServiceConfig.url = null
    }

    @JvmStatic
    fun getSalesChannel(): SalesChannel? {
        val sharedPreferences = getSharedPreferences()
        // Unparseable stored JSON yields null instead of an exception.
        return try {
            val address = sharedPreferences
                .getString(SALES_CHANNEL_PREFERENCE, "")

            Gson().fromJson(address ?: "", SalesChannel::class.java)
        } catch (ignored: Exception) {
            null
        }
    }

    @JvmStatic
    fun setFirstTimeOpenMamboOcc() {
        // Uses commit, so the write finishes before returning; the other writes here use apply.
        getSharedPreferences()
            .edit()
            .putBoolean(FIRST_TIME_OPEN_MAMBO_OCC, false)
            .commit()
    }

    /**
     * Método que verifica se é a primeira vez que o aplicativo foi aberto.
     */
    @JvmStatic
    fun getFirstTimeOpenMamboOcc() = getSharedPreferences()
        .getBoolean(FIRST_TIME_OPEN_MAMBO_OCC, true)

    /**
     * All keys in this helper share one preferences file, taken from MibevelConfig.
     */
    private fun getSharedPreferences() = MibevelConfig.getInstance()
        .getSharedPreferences(MibevelApplication.getInstance())
}
