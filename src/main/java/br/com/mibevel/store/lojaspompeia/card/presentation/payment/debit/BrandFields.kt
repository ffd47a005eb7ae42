/*
 * Holds the view references for the card brand picker: the list, the adapter that fills it and the
 * error view shown when no brand is chosen.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.debit

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.checkout.presentation.card.add.CheckoutAddCardBrandAdapter

class BrandFields {
    lateinit var list: RecyclerView
    lateinit var adapter: CheckoutAddCardBrandAdapter

    lateinit var error: View
}
