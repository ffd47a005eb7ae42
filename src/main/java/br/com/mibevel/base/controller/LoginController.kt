/*
 * Redirect controller that opens LoginActivity and adds one action of its own, the log-off. Every
 * other action is passed on to RedirectSimpleController.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.base.ClientUtils

@Keep
class LoginController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, LoginActivity::class.java)

    /**
     * "defaultLogoffAction" (the menu's log off, redirect 25) logs the client off.
     */
    override fun hasAction(action: String): Boolean = action == LOGOFF_ACTION || super.hasAction(action)

    override fun callAction(action: String, context: Context, data: Any?): Boolean {
        if (action != LOGOFF_ACTION) return super.callAction(action, context, data)
        // Logs out through ClientUtils before reporting it to ExternalApis; returning true marks
        // the action as handled.
        ClientUtils.logout()
        ExternalApis.sendLogoff()
        return true
    }

    companion object {
        const val LOGOFF_ACTION = "defaultLogoffAction"
    }
}
