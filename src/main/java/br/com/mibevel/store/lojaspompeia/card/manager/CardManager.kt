/*
 * Declares the lower-level card operations, which work directly on request and response DTOs and
 * on client and payment id strings. Together they authenticate a client, read extracts, payments
 * and credit limits, create and finish a payment, and get a receipt URL. Every result goes to a
 * nullable ServiceObserver, so a caller can pass null when it does not need the result.
 */
package br.com.mibevel.store.lojaspompeia.card.manager

import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardCreditLimit
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardExtract
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPayment
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOClientDetails
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTORequestCardPayments
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTORequestCreateOrderAndTransaction
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOResponseCardPayments
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOResponseCreateOrderAndTransaction

interface CardManager {

    /**
     * Document and card number are nullable here, while CardBetterManager.login requires both to
     * be non-null.
     */
    fun authenticateClient(document: String?, cardNumber: String?, callback: ServiceObserver<DTOClientDetails>?)

    fun getExtract(clientId: String, callback: ServiceObserver<DTOCardExtract>?)

    fun getPayments(request: DTORequestCardPayments, callback: ServiceObserver<DTOResponseCardPayments>?)

    fun createPayment(request: DTORequestCreateOrderAndTransaction, callback: ServiceObserver<DTOResponseCreateOrderAndTransaction>?)

    /**
     * Identifies the payment by its id string alone, unlike createPayment, which takes a full
     * request DTO.
     */
    fun finishPayment(paymentId: String, callback: ServiceObserver<DTOCardPayment>?)

    /**
     * The isClient flag is passed along with the client id.
     */
    fun getCreditLimit(clientId: String, isClient: Boolean, callback: ServiceObserver<DTOCardCreditLimit>?)

    /**
     * Delivers the URL as a plain String and not as a DTO.
     */
    fun getReceiptDownloadUrl(clientId: String, paymentId: String, callback: ServiceObserver<String>?)

    companion object {
        // Shares CardRepository.instance with CardBetterManager, so both interfaces go
        // through the same repository object.
        fun getInstance(): CardManager = CardRepository.instance
    }
}
