package br.com.mibevel.base.client.presentation.password

import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

class ClientResetPasswordPresenter(internal val view: ClientResetPasswordContract.View) : ClientResetPasswordContract.Presenter {

    /**
     * The view must also implement LoadingDialogInterface, or the cast throws before any request
     * is sent.
     */
    override fun resetPassword(email: String) {
        (view as LoadingDialogInterface).showLoadingDialog()

        ClientService.getInstance().resetPassword(email,
                ServiceObserver.create<String>({
                    view.hideLoadingDialog()
                    view.showResetSucceeded()
                }, {
                    view.showResetFailed(MibevelErrorMessage.getMessage(MibevelApplication.getInstance(), it))
                    view.hideLoadingDialog()
                }))
    }
}
