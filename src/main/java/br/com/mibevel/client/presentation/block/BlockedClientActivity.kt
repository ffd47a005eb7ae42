/*
 * Shows the screen for a blocked client. It reads the client passed as JSON in the intent, wires
 * the code field and both buttons, and then hands the client to the presenter, which sends a PIN
 * right away. Unlock submits the typed code, resend asks for a new PIN, and a confirmed code
 * closes the screen with RESULT_OK.
 */
package br.com.mibevel.client.presentation.block

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast

import br.com.mibevel.base.R
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.helper.KeyboardHelper

import com.google.gson.Gson

class BlockedClientActivity : MibevelBaseActivity(), BlockedClientContract.View {
    private val presenter: BlockedClientContract.Presenter by lazy { BlockedClientPresenter(this) }
    /**
     * Looked up on first access, which happens after setContentView in onCreate, so the view
     * already exists.
     */
    private val code: EditText by lazy { findViewById<EditText>(R.id.txt_blocked_user_code) }

    companion object {
        const val EXTRA_CLIENT = "client"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_blocked_user)

        setTitle(R.string.label_blocked_user)
        displayHomeAsUpEnabled = true

        // A missing extra is parsed as an empty string, which Gson turns into null, and malformed
        // JSON throws into the catch; both leave client null.
        val client = try {
            val jsonClient = intent.getStringExtra(EXTRA_CLIENT) ?: ""
            Gson().fromJson<ClientData>(jsonClient, ClientData::class.java)
        } catch (e: Exception) {
            null
        }

        // Without a client the screen closes before any listener is set or the presenter is
        // created.
        if (client == null) {
            ExternalLog.e(this, "Require ClientData")
            finish()
            return
        }

        code.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onUnlockClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        findViewById<View>(R.id.btn_blocked_user_resend_pin).setOnClickListener { onReSendCodeClick() }

        findViewById<View>(R.id.btn_blocked_user_unlock).setOnClickListener { onUnlockClick() }

        // Runs last, so the presenter, created here on first use, sends the first PIN only after
        // every listener is set.
        presenter.init(client)

    }

    override fun showCodeSentMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun onConfirmCodeSuccess() {
        // RESULT_OK tells the calling screen that the code was accepted.
        setResult(RESULT_OK)
        finish()
    }

    private fun onReSendCodeClick() {
        presenter.requestCode()
    }

    private fun onUnlockClick() {
        KeyboardHelper.hide(context, toolbar)
        // Only a non-empty code reaches the presenter; the keyboard is hidden whether or not
        // validation passes.
        if (code.validate({ it.isNotEmpty() }, true, R.string.status_please_inform_code)) {
            presenter.confirm(code.text.toString())
        }
    }

}
