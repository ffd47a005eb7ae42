/*
 * Holds one card person together with two installment lists, upcoming and late, as mutable
 * properties that callers may replace after construction.
 */
package br.com.mibevel.store.lojaspompeia.card.model

import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPerson

class CardPersonExtractViewModel(var person: DTOCardPerson,
                                 var nextExtract: List<DTOCardExtractInstallment>,
                                 var lateExtract: List<DTOCardExtractInstallment>)
