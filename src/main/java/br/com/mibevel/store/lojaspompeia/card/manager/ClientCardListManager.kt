/*
 * Declares how saved client cards are stored, removed and listed, and gives access to the single
 * repository behind them.
 */
package br.com.mibevel.store.lojaspompeia.card.manager

import br.com.mibevel.store.lojaspompeia.card.model.ClientCard

interface ClientCardListManager {

    fun saveClientCard(name: String?, cardNumber: String?, document: String?)

    fun removeClientCard(clientCard: ClientCard)

    fun getClientsCards() : List<ClientCard>

    companion object {
        // Returns the ClientCardListRepository singleton typed as this interface.
        fun getInstance() = ClientCardListRepository.getInstance() as ClientCardListManager
    }
}
