/*
 * Pairs a card person with a list of payments; both properties are mutable and can be reassigned.
 */
package br.com.mibevel.store.lojaspompeia.card.model

import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPerson

class CardPersonPaymentViewModel(var person : DTOCardPerson,
                                 var payment : List<DTOCardPayment>)
