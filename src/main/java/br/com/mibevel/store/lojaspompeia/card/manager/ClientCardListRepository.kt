/*
 * Keeps saved client cards as one JSON list under a single SharedPreferences key. Each change
 * reads the whole list with getClientsCards, edits the copy in memory and writes the whole list
 * back, so the stored list and the returned list never diverge. Reading tolerates a missing or
 * corrupt value by returning an empty list. A single eagerly created instance is shared through
 * getInstance.
 */
package br.com.mibevel.store.lojaspompeia.card.manager

import android.content.Context
import android.content.SharedPreferences

import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.store.lojaspompeia.card.model.ClientCard
import br.com.mibevel.utils.ui.extensions.putJson

import com.google.gson.Gson

class ClientCardListRepository : ClientCardListManager {

    companion object {
        /**
         * Created when the companion object is initialized, so all callers share one instance.
         */
        private val instance = ClientCardListRepository()
        fun getInstance() = this.instance

        private const val KEY_CLIENT_CARD_LIST = "KEY_CLIENT_CARD_LIST"
    }

    override fun saveClientCard(name: String?, cardNumber: String?, document: String?) {
        val clientsCards = getClientsCards().toMutableList()
        val clientCard = ClientCard(name, cardNumber, document)
        // Relies on ClientCard equality, so saving a card equal to a stored one leaves the list
        // unchanged but still rewrites it.
        if (!clientsCards.contains(clientCard)) clientsCards.add(clientCard)
        val edit = this.getSharedPreference().edit()
        edit.putJson(KEY_CLIENT_CARD_LIST, clientsCards)
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // read already sees the change.
        edit.apply()
    }

    override fun removeClientCard(clientCard: ClientCard) {
        val clientsCards = getClientsCards().toMutableList()
        // Removes only the first equal entry, and nothing if none matches; the list is written
        // back either way.
        clientsCards.remove(clientCard)
        val edit = this.getSharedPreference().edit()
        edit.putJson(KEY_CLIENT_CARD_LIST, clientsCards)
        edit.apply()
    }

    override fun getClientsCards(): List<ClientCard> {
        val sharedPreference = this.getSharedPreference()
        // Missing or unparsable stored data yields an empty list
        val clientsCards: List<ClientCard>? = try {
            // The type token keeps the List<ClientCard> element type, which erasure would
            // otherwise lose.
            Gson().fromJson(sharedPreference.getString(KEY_CLIENT_CARD_LIST, "") ?: "", ClientCardListTypeToken().type)
        } catch (e: Exception) {
            null
        }
        return clientsCards ?: emptyList()
    }

    private fun getContext(): Context {
        return MibevelApplication.getInstance()
    }

    private fun getSharedPreference(): SharedPreferences {
        return MibevelConfig.getInstance().getSharedPreferences(getContext())
    }


}
