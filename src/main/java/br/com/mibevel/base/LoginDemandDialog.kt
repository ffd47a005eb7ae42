/*
 * Shows a dialog asking the user to log in; its placeholder button sends the user to the login
 * module through RedirectController and then closes the dialog.
 */
package br.com.mibevel.base

import android.app.Activity

import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

class LoginDemandDialog(private val activity: Activity) : MibevelDialog(activity) {
    private var placeHolder: MibevelPlaceHolder? = null

    companion object {

        /**
         * Request code passed to RedirectController with the login redirect.
         */
        private const val REQUEST_LOGIN = 4326

        fun newInstance(activity: Activity): LoginDemandDialog {
            return LoginDemandDialog(activity)
        }
    }

    init {
        setContentView(R.layout.dialog_demand_login_alert)
        expandWidthToMax()

        placeHolder = findViewById(R.id.dialog_demand_login_alert_placeHolder)
        placeHolder?.setAlign(1)
        placeHolder?.setButtonOnClickListener {
            goToLogin()
        }
    }

    private fun goToLogin() {
        RedirectController.redirect(activity, ModuleName.LOGIN, REQUEST_LOGIN, null)
        // Dismissed only after the redirect has been started.
        dismiss()
    }
}
