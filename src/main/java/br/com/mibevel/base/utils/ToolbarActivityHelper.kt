package br.com.mibevel.base.utils

import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * A screen under the store's toolbar, whose up button goes back (both from MibevelBaseActivity).
 */
open class ToolbarActivityHelper : MibevelBaseActivity()
