/*
 * Bundles one card person with one installment, optional receipt text and payment date, and a
 * total that stays zero unless the caller passes one.
 */
package br.com.mibevel.store.lojaspompeia.card.model

import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtractInstallment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPerson

class CardPersonPaymentReceiptViewModel(val person : DTOCardPerson,
                                        val extract : DTOCardExtractInstallment,
                                        val receipt : String?,
                                        val paymentDate : String?,
                                        val total : Float = 0.0f)
