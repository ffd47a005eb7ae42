/*
 * Describes what the payment step fragments read from their host: the extracts, the ids of the
 * selected extracts, the debit card, and a shared holder for the response to creating the payment.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment

import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.Single
import br.com.mibevel.store.lojaspompeia.card.model.CardPersonExtractViewModel
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOResponseCreateOrderAndTransaction

interface PompeiaCardPaymentContract {

    interface Data {

        fun getExtracts(): List<CardPersonExtractViewModel>

        fun getSelectedExtracts(): List<String>

        fun getDebitCard(): CreditCard

        fun getCreatePaymentResponse(): Single<DTOResponseCreateOrderAndTransaction>

    }
}
