/*
 * Shows an AlertDialog with a single-choice list of the options' names; tapping one dismisses it
 * and passes the index and option to the listener, if one was set.
 */
package br.com.mibevel.checkout.presentation.payment

import android.app.AlertDialog
import android.content.Context
import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.PaymentOptionViewModel

/**
 * The methods of a payment option to choose one from; selected is checked (-1: none).
 */
class CheckoutPaymentSubSelectionDialog(
    private val context: Context,
    private val options: List<PaymentOptionViewModel>,
    private val selected: Int
) {
    interface Listener {
        fun onSelect(position: Int, item: PaymentOptionViewModel)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.dialog_checkout_choose_payment_title)
            .setSingleChoiceItems(options.map { it.name }.toTypedArray<CharSequence>(), selected) { dialog, which ->
                dialog.dismiss()
                // which is the tapped row, and indexes options directly because the names were
                // mapped in the same order.
                listener?.onSelect(which, options[which])
            }
            .show()
    }
}
