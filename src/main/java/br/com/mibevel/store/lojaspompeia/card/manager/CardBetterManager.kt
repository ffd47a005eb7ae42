/*
 * Declares a card API built on per-person view models: log in with a document and card number,
 * read the logged client, split a client into persons, then fetch extracts and payments for one
 * person or for all. Results come back through ServiceObserver callbacks, except for the two
 * synchronous getters.
 */
package br.com.mibevel.store.lojaspompeia.card.manager

import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonPaymentViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPerson
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOClientDetails

interface CardBetterManager {

    fun login(document: String, cardNumber: String, callback: ServiceObserver<DTOClientDetails>?)

    /**
     * Nullable, so callers must handle having no client.
     */
    fun getLoggedClient(): DTOClientDetails?

    fun getExtract(person: DTOCardPerson, callback: ServiceObserver<CardPersonExtractViewModel>)

    fun getPayments(person: DTOCardPerson, callback: ServiceObserver<List<CardPersonPaymentViewModel>>)

    /**
     * Synchronous, with no callback, unlike the fetch methods.
     */
    fun getLinearClientPerson(client: DTOClientDetails): List<DTOCardPerson>

    /**
     * Takes only a callback and no person or client, so the persons it covers are not chosen by
     * the caller.
     */
    fun getAllPayments(callback: ServiceObserver<List<CardPersonPaymentViewModel>>)

    fun getAllExtracts(callback: ServiceObserver<List<CardPersonExtractViewModel>>)

    companion object {
        // Resolves through CardRepository.instance, the same one CardManager.getInstance()
        // makes, so both interfaces reach one repository.
        fun getInstance(): CardBetterManager = CardRepository.instance
    }
}
