package br.com.mibevel.tempcode

import android.content.Context

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig

import com.google.gson.Gson

object CookieUtils {

    private const val CLIENT_DATA = "clientData"


    private val context: Context
        get() = MibevelApplication.getInstance()

    /**
     * Method that can check if the currently cookie is valid
     */
    @JvmStatic
    fun isValidCookie(): Boolean {
        // This counts seconds of the wall clock, like the stored currentSecond, so a reboot doesn't
        // restart it. For example, with a saved value of 1000 and cookieExpiresIn of 3600, the
        // cookie is valid until 4600.
        val currentSecond = System.currentTimeMillis() / 1000

        val gson = Gson()
        val prefs = MibevelConfig.getInstance().getSharedPreferences(context)
        // An empty entry parses to null, so a logged-out state reads as an invalid cookie.
        val client = gson.fromJson(prefs.getString(CLIENT_DATA, ""), ClientData::class.java)
        return if (client != null) {
            if (client.cookieExpiresIn != null) {
                client.cookieExpiresIn!! + client.currentSecond > currentSecond
            } else false
        } else false
    }
}
