package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import br.com.mibevel.base.dialog.ReportBugDialog
import br.com.mibevel.redirect.interfaces.RedirectInterface

/**
 * The bug report (redirect type 24): a dialog over the screen that asks for it.
 */
class ReportBugController : RedirectInterface {

    override fun isEnabled(): Boolean = true

    override fun redirect(context: Context, param: Any?) {
        ReportBugDialog(context).show()
    }

    override fun redirect(activity: Activity, code: Int, param: Any?) = redirect(activity, param)
}
