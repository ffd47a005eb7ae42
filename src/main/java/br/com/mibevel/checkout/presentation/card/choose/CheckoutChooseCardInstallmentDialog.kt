/*
 * Opens a single-choice dialog of formatted installments. A tap closes it and reports the position
 * and installment to the listener, if one is set.
 */
package br.com.mibevel.checkout.presentation.card.choose

import android.app.AlertDialog
import android.content.Context
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.helper.InstallmentHelper

/**
 * The installments to choose one from; selected is checked (-1: none).
 */
class CheckoutChooseCardInstallmentDialog(
    private val context: Context,
    private val options: List<Installment>,
    private val selected: Int
) {
    interface Listener {
        fun onSelect(position: Int, item: Installment)
    }

    /**
     * Without a listener a choice only closes the dialog.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.dialog_checkout_choose_installment_title)
            .setSingleChoiceItems(options.map { InstallmentHelper.getFormattedInstallment(context, it) }.toTypedArray<CharSequence>(), selected) { dialog, which ->
                dialog.dismiss()
                // which indexes options directly, since the labels were built from options in the
                // same order.
                listener?.onSelect(which, options[which])
            }
            .show()
    }
}
