/*
 * A singleton whose one job is to open the private preferences file named MibevelConfig, which
 * Cache reads and writes through.
 */
package br.com.mibevel.service.singleton

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own preferences file.
 */
class MibevelConfig private constructor() {

    fun getSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCES_NAME = "MibevelConfig"
        private val instance = MibevelConfig()

        @JvmStatic
        fun getInstance(): MibevelConfig = instance
    }
}
