package br.com.mibevel.base.utils

import android.content.Context
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.dialog.MibevelDialog

object MibevelErrorMessage {

    /** The text to show for an error: the server's, or the app's own for its codes. */
    @JvmStatic
    fun getMessage(context: Context, error: MibevelError): String = MibevelDialog.getErrorMessage(context, error)
}
