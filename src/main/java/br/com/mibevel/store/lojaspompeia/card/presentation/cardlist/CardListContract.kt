/*
 * Pairs the card list presenter with its view: the view sends card actions and list requests to
 * the Presenter, and the View exposes setupList, onAuthenticationCompleted, finish, loading and
 * error handling for the presenter to drive.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.cardlist

import br.com.mibevel.store.lojaspompeia.card.model.ClientCard
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface CardListContract {

    interface Presenter {
        fun authenticateClient(clientCard: ClientCard)
        fun getCardList()
        val hasCards: Boolean
        fun removeClientCard(clientCard: ClientCard)
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun finish()
        fun onAuthenticationCompleted()
        fun setupList(cardList: List<ClientCard>)
    }

}
