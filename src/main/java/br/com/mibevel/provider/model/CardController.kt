package br.com.mibevel.provider.model

/**
 * Keeps, in memory, the cards chosen during checkout: position 0 is the first card, position 1
 * the second one of a two-card payment.
 */
class CardController private constructor() {

    private val cards = arrayOfNulls<CreditCard>(2)

    val firstCard: CreditCard?
        get() = getCard(0)

    /**
     * Null for an empty or unknown position.
     */
    @Synchronized
    fun getCard(position: Int): CreditCard? = cards.getOrNull(position)

    @Synchronized
    fun setCard(position: Int, card: CreditCard?) {
        cards[position] = card
    }

    @Synchronized
    fun clear() {
        cards.fill(null)
    }

    companion object {
        private val instance = CardController()

        @JvmStatic
        fun getInstance(): CardController = instance
    }
}
