/*
 * Tells the user about a bank-slip problem during checkout and offers two ways back: change the
 * dates or change the payment. Each button tells the checkout listener which step to go to, then
 * closes the dialog. The body text is rendered from HTML, and the date is filled into a string
 * resource.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import android.text.Html
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.CheckoutInterface
import br.com.mibevel.base.widget.MibevelCheckoutController
import br.com.mibevel.utils.ui.MibevelBaseDialog

class BankSlipAlertDialog(context: Context,
                          errorMessage: String?,
                          dateMessage: String?,
                          actionToRedirect: MibevelCheckoutController.Listener) :
    MibevelBaseDialog(context) {

    /**
     * The listener is public and mutable, so it can be swapped after construction; the buttons
     * read it only when clicked.
     */
    var actionToRedirect: MibevelCheckoutController.Listener = actionToRedirect

    init {
        setContentView(R.layout.dialog_bank_slip_alert)

        // Each view lookup is nullable: if a view is missing from the layout, its text or click
        // handler is simply not set.
        val bodyText: TextView? = findViewById(R.id.dialog_bank_slip_alert_body_text)
        bodyText?.let {
            it.text = Html.fromHtml(errorMessage)
        }

        val dateText: TextView? = findViewById(R.id.dialog_bank_slip_alert_informe_date_text)
        dateText?.let {
            it.text = getContext().getString(R.string.bank_slip_dialog_date_text, dateMessage)
        }

        val alterDatesButton: TextView? = findViewById(R.id.dialog_bank_slip_button_alter_dates)
        alterDatesButton?.let {
            it.setOnClickListener {
                changeDate()
            }
        }

        val alterPaymentButton: TextView? = findViewById(R.id.dialog_bank_slip_button_alter_payment)
        alterPaymentButton?.let {
            it.setOnClickListener{
                changePayment()
            }
        }

        // Widening runs after setContentView and the view setup, once the content exists.
        expandWidthToMax()
    }

    private fun changeDate() {
        // Changing dates is routed to the address step, which is requested before the dialog
        // closes.
        this.actionToRedirect.setClickStep(CheckoutInterface.DEFAULT_STEP_ADDRESS)
        dismiss()
    }

    private fun changePayment() {
        // Changing payment requests the payment step before the dialog closes.
        this.actionToRedirect.setClickStep(CheckoutInterface.DEFAULT_STEP_PAYMENT)
        dismiss()
    }
}
