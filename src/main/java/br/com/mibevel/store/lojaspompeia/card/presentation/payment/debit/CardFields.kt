/*
 * Groups the number and expiry inputs with their brand picker.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.debit

import android.widget.EditText

class CardFields {
    lateinit var number: EditText
    lateinit var validate: EditText

    val brand = BrandFields()
}
