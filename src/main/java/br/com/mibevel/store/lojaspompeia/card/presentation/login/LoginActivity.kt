/*
 * Collects a CPF and a card number, checks them locally, and passes them to the presenter to
 * authenticate. The presenter calls back onAuthenticationCompleted on success, which returns
 * RESULT_OK to the launching screen and closes this one. The input widgets are looked up lazily,
 * so they can only be used after setContentView in onCreate.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.login

import android.app.Activity
import android.os.Bundle
import br.com.mibevel.store.R
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.isValidCPF
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelEditText

class LoginActivity : MibevelBaseActivity(), LoginContract.View {

    private val loginButton by lazy { findViewById<MibevelButton>(R.id.activity_login_button_enter) }
    private val document by lazy { findViewById<MibevelEditText>(R.id.activity_login_cpf_input_text) }
    private val cardNumber by lazy { findViewById<MibevelEditText>(R.id.activity_login_card_number_input_text) }
    /**
     * Created while the activity is being constructed; this is possible because the presenter only
     * keeps the view reference until a click triggers a request.
     */
    private val presenter: LoginContract.Presenter = LoginPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_login)
        setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.activity_card_login_title)

        // The mask is applied to the document field only; the click handler unmasks the text
        // before sending it, while the card number is sent exactly as typed.
        Mask.insert(document, getString(R.string.mask_document))

        loginButton.setOnClickListener {
            // No request is made and nothing is shown as loading unless both fields pass the local
            // checks.
            if (areFieldsValid()) {
                presenter.authenticateClient(
                    Mask.unmask(document.text.toString()),
                    cardNumber.text.toString())
            }
        }

    }

    private fun areFieldsValid(): Boolean {

        // The card number check runs first and its result is passed into the document check, which
        // pairs its two predicates, in order, with the two error messages.
        val validCardNumber = cardNumber.validate(
            { it.isNotEmpty() },
            true,
            R.string.error_credit_card_number_empty)

        return document.validate(
            arrayOf(
                { it.isNotEmpty() },
                { it.toString().isValidCPF() }),
            validCardNumber,
            arrayOf(
                R.string.error_document_not_informed,
                R.string.error_invalid_document))

    }

    override fun onAuthenticationCompleted() {
        // RESULT_OK lets the launching screen tell a completed login apart from the user backing
        // out.
        setResult(Activity.RESULT_OK)
        finish()
    }

}
