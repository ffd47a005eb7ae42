package br.com.mibevel.base.utils

import android.content.Context
import android.util.Log

/**
 * Logs an uncaught exception with the app's name, then hands it on to the handler it replaced.
 */
class ExceptionHandler(private val context: Context) : Thread.UncaughtExceptionHandler {

    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Log.e(context.packageName, "Uncaught exception in ${thread.name}", throwable)
        previous?.uncaughtException(thread, throwable)
    }
}
