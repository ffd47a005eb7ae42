/*
 * Pairs the blocked-client screen with its presenter. The presenter takes the client, asks for a
 * code to be sent and confirms the code typed, while the view also shows loading and errors.
 */
package br.com.mibevel.client.presentation.block

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface BlockedClientContract {

    interface Presenter {
        fun init(client: ClientData)
        fun requestCode()
        fun confirm(code: String)
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun showCodeSentMessage(message: String)
        fun onConfirmCodeSuccess()
    }
}
