/*
 * Declares the checkout profile step. The presenter loads the cart's client, reacts to e-mail
 * changes and submits the client data; the view shows or locks the e-mail, client and company
 * fields, the login placeholder, saved e-mail suggestions, terms and e-mail errors, or closes when
 * there is no cart.
 */
package br.com.mibevel.checkout.presentation.profile

import br.com.mibevel.checkout.presentation.base.CheckoutBaseContract
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface CheckoutProfileContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface, CheckoutBaseContract.View {
        fun closeDueToUnexpectedState()
        fun setLoginPlaceHolderVisibility(visible: Boolean)
        fun setCompanyFieldsVisibility(visible: Boolean)
        fun showEmail(email: String)
        fun setEmailEnabled(enabled: Boolean)
        fun showEmailOptions(emails: List<String>)
        fun showRequiredEmailError()
        fun showInvalidEmailError()
        fun setClientFieldsVisibility(visible: Boolean)
        fun setClientFieldsEnabled(enabled: Boolean)
        fun showClientData(client: ClientData?)
        fun showCheckoutTerms(isLogged: Boolean)
    }

    interface Presenter {
        fun init()
        fun changeEmail(email: String)
        fun onNextClick(client: ClientData)
    }
}
