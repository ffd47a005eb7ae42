package br.com.mibevel.checkout.model

/**
 * A card brand to choose: its image (none when null), name and CreditCard.Brand code.
 */
class PaymentCardBrandViewModel(val image: Any?, val name: String, val brand: Int)
