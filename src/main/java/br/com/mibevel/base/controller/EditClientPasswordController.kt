package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.base.RecoveryPasswordActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Changing the password (redirect 1003): the recovery screen in its reset mode, which sends a PIN to
 * the client's e-mail and takes it with the new password.
 */
@Keep
class EditClientPasswordController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent =
        Intent(context, RecoveryPasswordActivity::class.java).putExtra(RecoveryPasswordActivity.RESETPASS, true)
}
