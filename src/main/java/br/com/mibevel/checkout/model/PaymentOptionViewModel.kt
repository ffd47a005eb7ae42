package br.com.mibevel.checkout.model

import br.com.mibevel.provider.model.PaymentMethod

/**
 * A payment choice of the checkout: its name, its Payment.PaymentType code, the methods it offers,
 * how many cards it needs, and whether the cart pays with it. method is set when choosing the
 * option applies that method at once (a sub-option).
 */
class PaymentOptionViewModel(
    val name: String,
    val type: Int,
    val methods: List<PaymentMethodViewModel> = listOf(),
    val requireCard: Int = 0,
    var isSelected: Boolean = false,
    val method: PaymentMethod? = null
)
