/*
 * Configures a MibevelDialog of type WARNING entirely in its init block: title, description and
 * button texts come from string resources, and one OK listener is set; the dialog keeps no other
 * state.
 */
package br.com.mibevel.saleschannel.utils.presentation.exit

import android.content.Context
import br.com.mibevel.R
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper
import br.com.mibevel.utils.ui.dialog.MibevelDialog

/**
 * Asks before leaving the sales channel; leaving forgets it and starts the app again from the splash.
 */
class ConfirmExitSalesChannelDialog(context: Context) : MibevelDialog(context, Type.WARNING) {

    init {
        setTitle(context.getString(R.string.sales_channel_exit_title))
        setDescription(R.string.sales_channel_exit_description)
        setOkText(R.string.sales_channel_exit)
        setCancelText(R.string.label_cancel)
        // The channel is cleared before the redirect, so the splash, opened with param true,
        // starts without it; dismissing first closes the dialog before the screen changes.
        setOnOkClickListener {
            SalesChannelHelper.clearSalesChannel()
            dismiss()
            RedirectController.redirect(context, ModuleName.SPLASH_SCREEN, true)
        }
    }
}
