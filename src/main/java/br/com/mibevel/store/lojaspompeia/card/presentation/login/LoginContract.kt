/*
 * Defines both sides of the login screen: a presenter that takes the document and card number, and
 * a view that shows loading and errors and is told when authentication completes.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.login

import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface LoginContract {

    interface Presenter {

        fun authenticateClient(document: String,
                               cardNumber: String)

    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface {

        fun onAuthenticationCompleted()

        /**
         * LoginActivity meets this through the finish it already inherits from Activity.
         */
        fun finish()

    }

}
