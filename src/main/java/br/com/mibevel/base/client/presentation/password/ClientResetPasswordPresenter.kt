/*
 * Handles a reset request: it shows the loading dialog, calls ClientService.resetPassword, then
 * hides the loading dialog and shows either success or a readable error message.
 */
package br.com.mibevel.base.client.presentation.password

import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication

class ClientResetPasswordPresenter(internal val view: ClientResetPasswordContract.View) : ClientResetPasswordContract.Presenter {

    override fun resetPassword(email: String) {
        view.showLoadingDialog()

        ClientService.getInstance().resetPassword(email,
                ServiceObserver.create<String>({
                    view.hideLoadingDialog()
                    view.showResetSucceeded()
                }, {
                    // The error is turned into text with the application context, because the view
                    // interface gives no context.
                    view.showResetFailed(MibevelErrorMessage.getMessage(MibevelApplication.getInstance(), it))
                    view.hideLoadingDialog()
                }))
    }
}
