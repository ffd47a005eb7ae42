package br.com.mibevel.splash.permission.presentation

import android.os.Bundle
import br.com.mibevel.splash.permission.presentation.dialog.PolicyDialogFragment
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * Asks the client to accept the store's access terms; accepting restarts the app from the splash.
 */
class PermissionActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            PolicyDialogFragment().apply { isCancelable = false }.show(supportFragmentManager, "policy")
        }
    }
}
