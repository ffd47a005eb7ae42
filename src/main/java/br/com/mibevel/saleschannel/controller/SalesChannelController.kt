package br.com.mibevel.saleschannel.controller

import android.content.Context
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper
import br.com.mibevel.saleschannel.utils.presentation.exit.ConfirmExitSalesChannelDialog

/**
 * The sales channel the client chose, if any.
 */
object SalesChannelController {

    @JvmStatic
    fun hasSalesChannel(): Boolean = SalesChannelHelper.getSalesChannel() != null

    /**
     * Asks the client to confirm before leaving the channel.
     */
    @JvmStatic
    fun logoffSalesChannel(context: Context) {
        ConfirmExitSalesChannelDialog(context).show()
    }
}
