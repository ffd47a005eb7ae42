/*
 * Holds one transaction of a card payment as Gson maps it, with optional card debit details nested
 * inside, and derives a Status value from the raw transaction status code each time it is read.
 */
package br.com.mibevel.store.lojaspompeia.card.model.dto

import com.google.gson.annotations.SerializedName

class DTOCardPaymentTransaction(
    @SerializedName("TransactionId") var id: String? = null,
    @SerializedName("IssuanceDate") var issuanceDate: String? = null,
    @SerializedName("PaymentId") var paymentId: String? = null,
    @SerializedName("Type") var type: String? = null,
    @SerializedName("Gateway") var gateway: String? = null,
    @SerializedName("Value") var value: Float = 0.0f,
    @SerializedName("Debit") var debit: DTODebit? = null,
    @SerializedName("ReceivingDate") var receivingDate: String? = null,
    @SerializedName("TransactionStatus") var mStatus: Int = 0,
    @SerializedName("TransactionStatusDescription") var statusDescription: String? = null
) {
    enum class Status {
        UNKNOWN,
        PENDING,
        FINISHED,
        CANCELED
    }

    /**
     * Uses different codes from the payment's own status: 0 gives PENDING, 2 gives FINISHED and 3
     * gives CANCELED, while 1 or any other unlisted code, such as 7, falls to UNKNOWN.
     */
    val status: Status
        get() {
            return when (mStatus) {
                0 -> Status.PENDING
                2 -> Status.FINISHED
                3 -> Status.CANCELED
                else -> Status.UNKNOWN
            }
        }

    /**
     * Card and gateway details of a debit, each field null unless its key is present; the redirect
     * URL is read from either "UrlRedrect" or "UrlRedirect" and is always written back under
     * "UrlRedrect".
     */
    class DTODebit(
            @SerializedName("NumberCard") var numberCard: String? = null,
            @SerializedName("ExpirationDate") var expirationDate: String? = null,
            @SerializedName("Flag") var flag: String? = null,
            @SerializedName("TransactionNumber") var transactionNumber: String? = null,
            @SerializedName("Nsu") var nsu: String? = null,
            @SerializedName("Autorization") var authorization: String? = null,
            @SerializedName("ReturnCode") var returnCode: String? = null,
            @SerializedName("UrlAuthentication") var urlAuthentication: String? = null,
            @SerializedName(
                    value = "UrlRedrect",
                    alternate = ["UrlRedirect"]
            ) var urlRedirect: String? = null
    )
}
