/*
 * Sends the login request through CardBetterManager while a loading dialog is shown. On success it
 * stores the client's card and then notifies the view; on failure it passes the error to the view.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.login

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.store.lojaspompeia.card.manager.CardBetterManager
import br.com.mibevel.store.lojaspompeia.card.manager.ClientCardListManager
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOClientDetails

class LoginPresenter(private val view: LoginContract.View) : LoginContract.Presenter {

    override fun authenticateClient(document: String, cardNumber: String) {

        view.showLoadingDialog()

        // The response is delivered asynchronously to the observer and parsed into
        // DTOClientDetails, using the class given to the observer.
        CardBetterManager.getInstance()
            .login(
                document,
                cardNumber,
                object : ServiceObserver<DTOClientDetails>(DTOClientDetails::class.java) {
                    override fun onSuccess(result: DTOClientDetails) {
                        // The dialog is dismissed first on both the success and error paths, so it
                        // never stays up after a reply.
                        view.dismissLoadingDialog()
                        // Only the name comes from the server; the card number and document are
                        // the values the activity passed in, with the document already unmasked.
                        ClientCardListManager.getInstance()
                            .saveClientCard(
                                result.name,
                                cardNumber,
                                document)
                        // Runs after the card is saved, so the screen that receives RESULT_OK can
                        // already find the card.
                        view.onAuthenticationCompleted()
                    }

                    override fun onError(error: MibevelError) {
                        view.dismissLoadingDialog()
                        view.showError(error)
                    }

                }
            )
    }

}
