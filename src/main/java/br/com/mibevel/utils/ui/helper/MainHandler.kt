package br.com.mibevel.utils.ui.helper

import android.os.Handler
import android.os.Looper

/**
 * Runs what is posted on the main thread.
 */
open class MainHandler : Handler(Looper.getMainLooper())
