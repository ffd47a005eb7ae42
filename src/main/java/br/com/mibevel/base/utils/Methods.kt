/*
 * Static helpers for both Java and Kotlin callers. They cover a connectivity check, a per-device
 * session key kept in MibevelConfig's preferences, and the path of the downloaded font file. There
 * is also a Glide cache prefetch, plus thin pass-throughs to the keyboard and document helpers.
 */
package br.com.mibevel.base.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.utils.ui.helper.DocumentFieldHelper
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import com.bumptech.glide.Glide
import java.io.File
import java.util.UUID

object Methods {

    private const val SESSION_KEY = "SessionKey"

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Reads the deprecated activeNetworkInfo; with no active network the result is false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * The key that identifies this device's cart to the backend, kept in the app's preferences.
     */
    @JvmStatic
    fun getSessionKey(context: Context): String? =
        MibevelConfig.getInstance().getSharedPreferences(context).getString(SESSION_KEY, null)

    /**
     * Each call writes a fresh random UUID and replaces any earlier key; getSessionKey returns
     * null until this has run once.
     */
    @JvmStatic
    fun setSessionKey(context: Context) {
        MibevelConfig.getInstance().getSharedPreferences(context).edit()
            .putString(SESSION_KEY, UUID.randomUUID().toString())
            .apply()
    }

    @JvmStatic
    fun getMibevelFontPath(context: Context): File = File(context.filesDir, "fonts")

    /**
     * Resolves to filesDir/fonts/mibevel.ttf; these methods only build the path and never create
     * the directory or the file.
     */
    @JvmStatic
    fun getMibevelFontFile(context: Context): File = File(getMibevelFontPath(context), "mibevel.ttf")

    /**
     * Fetches the image into Glide's disk cache, so a later load shows it at once.
     */
    @JvmStatic
    fun downloadImageForCache(context: Context, url: String) {
        Glide.with(context).downloadOnly().load(url).submit()
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity, view: View?) = KeyboardHelper.hide(activity, view)

    @JvmStatic
    fun isCNPJ(document: String): Boolean = DocumentFieldHelper.isCNPJ(document)
}
