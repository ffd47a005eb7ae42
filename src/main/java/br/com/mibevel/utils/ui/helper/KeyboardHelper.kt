/*
 * Static helpers for the soft keyboard and the clipboard, each getting its system service from the
 * context it is given.
 */
package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

object KeyboardHelper {

    /**
     * Without a view, the activity's focused view gives the window.
     */
    @JvmStatic
    fun hide(context: Context?, view: View?) {
        // A null context, or no input method service, ends the call quietly.
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // If neither the view nor the focused view yields a window token, there is nothing to
        // hide.
        val token = view?.windowToken ?: (context as? Activity)?.currentFocus?.windowToken ?: return
        manager.hideSoftInputFromWindow(token, 0)
    }

    @JvmStatic
    fun show(context: Context?, view: View?) {
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Focus goes to the view first so that the keyboard attaches to it.
        view?.requestFocus()
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Copies the text and tells the user with the message.
     */
    @JvmStatic
    fun copyToClipBoard(context: Context, text: String?, message: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The message doubles as the clip's label, and null text is copied as an empty string.
        clipboard.setPrimaryClip(ClipData.newPlainText(message, text ?: ""))
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
