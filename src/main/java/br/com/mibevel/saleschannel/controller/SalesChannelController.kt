package br.com.mibevel.saleschannel.controller

import android.content.Context
import android.widget.TextView
import br.com.mibevel.R
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.saleschannel.manager.SalesChannelManager
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.dialog.MibevelSelectionDialog
import com.google.gson.Gson

/**
 * The sales channel the client chose, if any, through the manager that the sales channel module
 * hands out.
 */
object SalesChannelController {

    private val manager: SalesChannelManager?
        get() = Controller.getModuleInterface(ModuleName.SALES_CHANNEL)
            ?.createObject("CreateSalesChannelManager", null) as? SalesChannelManager

    @JvmStatic
    fun hasSalesChannel(): Boolean = manager?.getSelectedSalesChannel() != null

    /**
     * Asks the client to confirm before leaving the channel.
     */
    @JvmStatic
    fun logoffSalesChannel(context: Context) {
        manager?.logoffSalesChannel(context)
    }

    /**
     * On the app's first open, offers the store's sales channels. A choice restarts the app on the
     * channel, or opens the login that a channel of type 1 needs first (the offer then comes again
     * on the next start); cancelling keeps the main store.
     */
    @JvmStatic
    fun openStartDialog(context: Context) {
        val channels = StoreConfig.getJson(ConfigurationEnum.salesChannels)?.let { Gson().fromJson(it, Array<SalesChannel>::class.java) }
        if (channels.isNullOrEmpty() || !SalesChannelHelper.getFirstTimeOpenMamboOcc()) return

        MibevelSelectionDialog(context, channels.map { it.name.orEmpty() }).apply {
            findViewById<TextView>(R.id.mibevel_selection_dialog_title)?.setText(R.string.sales_channel_choose_title)
            setOnCancelButton(context.getString(R.string.label_cancel)) { SalesChannelHelper.setFirstTimeOpenMamboOcc() }
            setOnPositiveButton(context.getString(R.string.label_select)) { index, _ ->
                dismiss()
                if (SalesChannelHelper.setSalesChannel(channels[index]) == SalesChannelHelper.SalesChannelSuccess.OK) {
                    SalesChannelHelper.setFirstTimeOpenMamboOcc()
                    RedirectController.redirect(context, ModuleName.SPLASH_SCREEN, true)
                } else {
                    RedirectController.redirect(context, ModuleName.LOGIN)
                }
            }
        }.show()
    }
}
