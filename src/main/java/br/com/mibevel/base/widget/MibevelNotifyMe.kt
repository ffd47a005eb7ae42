/*
 * Inflates the notify-me form for one product and shows its title only when showTitle is set. The
 * button checks the typed address against Android's e-mail pattern. If the address passes, it is
 * sent with the product id to SearchService, and the outcome is written into the message text.
 */
package br.com.mibevel.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.searchpresenter.SearchCallback
import br.com.mibevel.searchpresenter.SearchService

/**
 * For a product out of stock: asks for an e-mail and registers it to be told when the product
 * comes back.
 */
@SuppressLint("ViewConstructor")
class MibevelNotifyMe(context: Context, private val product: Product, showTitle: Boolean) : LinearLayout(context) {

    private val email: EditText
    private val message: TextView

    init {
        View.inflate(context, R.layout.widget_notify_me, this)
        email = findViewById(R.id.notify_me_email)
        message = findViewById(R.id.notify_me_message)
        findViewById<View>(R.id.notify_me_title).visibility = if (showTitle) View.VISIBLE else View.GONE
        findViewById<View>(R.id.notify_me_button).setOnClickListener { send() }
    }

    private fun send() {
        // Trimming first keeps leading or trailing spaces from failing the pattern.
        val text = email.text.toString().trim()
        // An address that fails the pattern marks the field with an error, and nothing is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            email.error = context.getString(R.string.error_invalid_email_format)
            return
        }
        SearchService.getInstance().notifyMe(text, product.id, object : SearchCallback.NotifyMeReturn {
            override fun returnSuccess() {
                message.setText(R.string.notify_me_success)
            }

            override fun returnError(error: MibevelError) {
                // Shows the server's message when there is one, and a generic text otherwise.
                message.text = error.message ?: context.getString(R.string.error_message_unexpected)
            }
        })
    }
}
