/*
 * Gson maps a payment section from JSON into nullable lists and maps of cards and payment methods,
 * plus a free-order flag. @Expose marks the fields that a Gson instance built to require it will
 * read and write. The nested PaymentType object holds the integer codes that identify payment
 * kinds, with converters between a code and its decimal text.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Payment {
    @SerializedName("CreditCards")
    @Expose
    var creditCards: List<CreditCard>? = null
    @SerializedName("GiftCards")
    @Expose
    var giftCards: List<GiftCard>? = null
    /**
     * Only this class can assign it through Kotlin; deserialization fills it by reflection.
     */
    @SerializedName("SpecialGiftCards")
    @Expose
    var specialGiftCards: List<GiftCard>? = null
        private set

    /**
     * Each string key maps to a list of methods; a missing key leaves the whole map null, not
     * empty.
     */
    @SerializedName("AvailablePaymentMethods")
    @Expose
    var availablePaymentMethods: Map<String, List<PaymentMethod>>? = null

    @Expose
    @SerializedName("AvailablePaymentMethodList")
    var availablePaymentMethodsList: Array<PaymentMethodList>? = null

    @SerializedName("SelectedPaymentMethods")
    @Expose

    var selectedPaymentMethods: List<PaymentMethod>? = null

    @Expose
    var isFree: Boolean = false

    /**
     * The codes are not contiguous; for example 3, 8, 9, 14 and 28 are absent.
     */
    object PaymentType {
        const val GiftCard = 1
        const val CreditCard = 2
        const val BankInvoice = 4
        const val DebitCard = 5
        const val MercadoPago = 6
        const val BrazilianLottery = 7
        const val HomePayment = 10
        const val BankDeposit = 11
        const val Promissoria = 12
        const val CustomerCredit = 13
        const val GenericCard = 16
        const val TendaCard = 15
        const val TorraCard = 20
        const val Cashback = 19
        const val promissory = 18
        const val PayPalTransparent = 17
        const val AmeDigital = 24
        const val Pix = 21
        const val BesniCard = 26
        const val Webpay = 30
        const val PlaceToPay = 29
        const val GangCard = 25
        const val Addi = 27
        const val CoBranded = 23
        const val CasaVideo = 22

        // Special payment
        const val TwoDebitCard = -4
        /**
         * Negative codes mark combined or special cases, so they cannot clash with the positive
         * codes above.
         */
        const val FreePayment = -3
        const val GiftCardProvider = -2
        const val TwoCreditCard = -1

        /**
         * This gives the plain decimal text, for example 21 becomes "21", with no name lookup.
         */
        fun toString(type: Int): String {
            return type.toString()
        }

        /**
         * This calls toInt, so text that is not a number, such as "Pix", throws
         * NumberFormatException; fromString("21") returns 21, which is Pix.
         */
        fun fromString(text: String): Int {
            return text.toInt()
        }
    }
}
