package br.com.mibevel.base.client.presentation.password

interface ClientResetPasswordContract {

    interface Presenter {
        fun resetPassword(email: String)
    }

    interface View {
        fun showResetSucceeded()
        fun showResetFailed(message: String)
        fun hideLoadingDialog()
    }
}
