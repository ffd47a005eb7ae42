package br.com.mibevel.base.client.presentation.password

import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

/**
 * Pairs the reset presenter, which takes the e-mail, with the view that receives either success or
 * a failure message.
 */
interface ClientResetPasswordContract {

    interface Presenter {
        fun resetPassword(email: String)
    }

    /** hideLoadingDialog comes from LoadingDialogInterface. */
    interface View : LoadingDialogInterface {
        fun showResetSucceeded()
        fun showResetFailed(message: String)
    }
}
