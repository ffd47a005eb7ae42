/*
 * Exposes the stored sales channel through the SalesChannelManager contract and answers one
 * controller action. A caller checks hasAction, then calls createObject with
 * "CreateSalesChannelManager" and gets this instance back; any other action yields null.
 */
package br.com.mibevel.saleschannel.utils.manager

import android.content.Context
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.saleschannel.manager.SalesChannelManager
import br.com.mibevel.saleschannel.model.SalesChannelSimple
import br.com.mibevel.saleschannel.utils.presentation.exit.ConfirmExitSalesChannelDialog

abstract class SimpleSalesChannelManager : ControllerInterface, SalesChannelManager {

    override fun hasAction(action: String): Boolean {
        return action == "CreateSalesChannelManager"
    }

    override fun createObject(action: String, data: Any?): Any? {
        return if (action == "CreateSalesChannelManager") this else null
    }

    /**
     * Reads the saved channel through SalesChannelHelper, giving null when none can be parsed; any
     * null field becomes an empty string.
     */
    override fun getSelectedSalesChannel(): SalesChannelSimple? {
        return SalesChannelHelper.getSalesChannel()?.let {
            SalesChannelSimple(it.name ?: "", it.icon ?: "", it.address ?: "")
        }
    }

    override fun logoffSalesChannel(context: Context) {
        ConfirmExitSalesChannelDialog(context).show()
    }

    override fun callAction(action: String, context: Context, data: Any?): Boolean {
        return false
    }
}
