package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A payment card; accountId is set only for a card saved in the client's account, whose
 * cardNumber then holds just its last digits.
 */
class CreditCard {
    @SerializedName("AccountId")
    var accountId: String? = null

    @SerializedName("CardNumber")
    var cardNumber: String = ""

    @SerializedName("HolderName")
    var holderName: String? = null

    /**
     * Expiry as typed, "MM/YY".
     */
    @SerializedName("DueDate")
    var dueDate: String? = null

    @SerializedName("Brand")
    var brand: Int = 0

    /**
     * Card brand codes.
     */
    object Brand {
        const val MASTERCARD = 2
        const val VISA = 3

        /**
         * The brand's name; "" for an unknown code.
         */
        @JvmStatic
        fun getBrandName(brand: Int): String = when (brand) {
            MASTERCARD -> "Mastercard"
            VISA -> "Visa"
            else -> ""
        }
    }
}
