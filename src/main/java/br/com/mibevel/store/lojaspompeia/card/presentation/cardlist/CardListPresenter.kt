/*
 * Lists, removes and authenticates the client cards stored in the ClientCardListManager singleton
 * for the view. To authenticate, it logs in through CardBetterManager with the card's document and
 * number, and it drives the view's loading dialog around the asynchronous callback.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.cardlist

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.store.lojaspompeia.card.manager.CardBetterManager
import br.com.mibevel.store.lojaspompeia.card.manager.ClientCardListManager
import br.com.mibevel.store.lojaspompeia.card.model.ClientCard
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOClientDetails

class CardListPresenter(val view: CardListContract.View) : CardListContract.Presenter {
    override val hasCards: Boolean get() {
        // This is true only when the stored list is neither null nor empty.
        return !(ClientCardListManager.getInstance().getClientsCards().isNullOrEmpty())
    }

    override fun getCardList() {
        // The view receives a new mutable list rather than the manager's own list object.
        view.setupList(ClientCardListManager.getInstance().getClientsCards().toMutableList())
    }

    override fun removeClientCard(clientCard: ClientCard) {
        ClientCardListManager.getInstance().removeClientCard(clientCard)
    }

    override fun authenticateClient(clientCard: ClientCard) {
        view.showLoadingDialog()

        // A null document or card number is sent as an empty string, so the login call always
        // receives non-null text.
        CardBetterManager.getInstance().login(clientCard.document ?: "", clientCard.number
                ?: "", object : ServiceObserver<DTOClientDetails>(DTOClientDetails::class.java) {
            override fun onSuccess(result: DTOClientDetails) {
                // The dialog is dismissed on success and on error alike, before the view is told
                // the outcome.
                view.dismissLoadingDialog()
                view.onAuthenticationCompleted()
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

}
