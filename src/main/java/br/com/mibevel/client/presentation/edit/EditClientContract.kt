/*
 * Declares the presenter and view pair for the client edit screen. The view asks the presenter to
 * load the client, update its data or change its image. The presenter answers through
 * showClientData, onUpdateSuccess, onUpdateImageSuccess or closeDueNotLogged, plus the loading,
 * error and toast calls View inherits.
 */
package br.com.mibevel.client.presentation.edit

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

import java.io.File

interface EditClientContract {

    interface Presenter {
        fun init()

        /**
         * The company fields default to null, so a personal update can leave them out.
         */
        fun updateClient(name: String, lastName: String, birthDate: String,
                         phone: String, document: String?, documentType: String?,
                         gender: String?, companyDocument: String? = null,
                         companyRealName: String? = null, companyTradeMarkName: String? = null,
                         companyStateInscription: String? = null)
        fun updateClientImage(file: File?)
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {

        fun showClientData(client: ClientData)
        fun onUpdateImageSuccess(client: ClientData)
        fun onUpdateSuccess(client: ClientData)
        fun closeDueNotLogged()
    }
}
