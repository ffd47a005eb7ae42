package br.com.mibevel.checkout.model

import br.com.mibevel.provider.model.PaymentMethod

/**
 * A method of a payment option (a card brand, a bank slip...) under the name it is shown by.
 */
class PaymentMethodViewModel(val name: String, val method: PaymentMethod)
