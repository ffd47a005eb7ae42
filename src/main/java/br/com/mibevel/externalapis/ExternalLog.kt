package br.com.mibevel.externalapis

import android.util.Log

/**
 * Logs what the app can go on without but should not happen; tag is a name or the object that logs.
 */
object ExternalLog {

    @JvmStatic
    fun e(tag: Any, message: String) {
        Log.e(tag as? String ?: tag.javaClass.simpleName, message)
    }

    @JvmStatic
    fun w(tag: Any, message: String) {
        Log.w(tag as? String ?: tag.javaClass.simpleName, message)
    }
}
