/*
 * Screen that asks for an email and hands it to the presenter for a password reset, then shows a
 * success or error dialog. The title depends only on whether the starting intent carries the
 * RESETPASS extra. Both the send button and the keyboard Done action validate the email before
 * calling the presenter. A successful reset closes the screen once its dialog is dismissed.
 * External analytics are set up on each resume and released on each pause.
 */
package br.com.mibevel.base.client.presentation.password

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import br.com.mibevel.base.R
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.helper.KeyboardHelper

class ClientResetPasswordActivity : MibevelBaseActivity(), ClientResetPasswordContract.View {

    /**
     * The lazy lookup runs on first use, which only happens after setContentView in onCreate has
     * inflated the layout.
     */
    private val email: EditText by lazy { findViewById<EditText>(R.id.email) }
    private val sendPass: View by lazy { findViewById<View>(R.id.send_pass_button) }
    private val goBack: View by lazy { findViewById<View>(R.id.go_back_button) }

    /**
     * Built at construction with this activity as its view, so presenter callbacks land on the
     * methods below.
     */
    private var presenter: ClientResetPasswordContract.Presenter = ClientResetPasswordPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_reset_password)

        // Only the presence of the extra is checked; its value is ignored.
        if (intent.hasExtra(RESETPASS)) {
            setTitle(R.string.label_reset_my_password)
        } else {
            setTitle(R.string.label_forget_my_password)
        }

        setDisplayHomeAsUpEnabled(true)
        sendPass.setOnClickListener { onSendClick() }
        goBack.setOnClickListener { super.onBackPressed() }
        email.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSendClick()
            }

            // Returning true consumes every editor action, not just Done.
            true
        }
    }

    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_recovery_password))
    }

    override fun onPause() {
        // Hides the keyboard before the screen goes to the background.
        KeyboardHelper.hide(getContext(), toolbar)
        ExternalApis.dispose(this)
        super.onPause()
    }

    override fun showResetSucceeded() {
        val dialog = MibevelDialog(getContext(), MibevelDialog.Type.SUCCESS)
        dialog.setDescription(R.string.label_reset_password_success_description)
        // Finishing on dismiss returns the user to the previous screen after a successful reset.
        dialog.setOnDismissListener { finish() }
        dialog.show()
    }

    override fun showResetFailed(message: String) {
        MibevelDialog(getContext(), MibevelDialog.Type.ERROR).apply {
            setDescription(message)
            show()
        }
    }

    private fun onSendClick() {
        if (isValid()) {
            presenter.resetPassword(email.text.toString())
        }
    }

    private fun isValid(): Boolean {
        // Checks the text in order: not empty, then the platform email pattern. The two error
        // string ids are listed in the same order.
        return email.validate(
                arrayOf(
                        { text: CharSequence -> text.isNotEmpty() },
                        { text: CharSequence -> Patterns.EMAIL_ADDRESS.matcher(text).matches() }),
                true,
                arrayOf(
                        R.string.error_email_not_informed,
                        R.string.error_invalid_email_format
                ))
    }

    companion object {
        const val RESETPASS = "RESETPASS"
    }
}
