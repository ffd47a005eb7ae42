package br.com.mibevel.saleschannel.manager

import android.content.Context
import br.com.mibevel.saleschannel.model.SalesChannelSimple

/**
 * The sales channel the client shops in, as the sales channel module hands it to the others.
 */
interface SalesChannelManager {
    fun getSelectedSalesChannel(): SalesChannelSimple?
    fun logoffSalesChannel(context: Context)
}
