/*
 * Captures List<ClientCard> as a concrete type so Gson can keep its element type.
 */
package br.com.mibevel.store.lojaspompeia.card.manager

import br.com.mibevel.store.lojaspompeia.card.model.ClientCard

import com.google.gson.reflect.TypeToken

class ClientCardListTypeToken: TypeToken<List<ClientCard>>()
