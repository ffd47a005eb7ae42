/*
 * login builds a LoginBody from the fields and calls the client service; on success it saves the
 * client, sets RESULT_OK and finishes. A 423 answer opens the blocked screen for result, and other
 * errors are shown. Registration and password recovery also run for result, and onActivityResult
 * turns each OK answer into a new login or a saved client.
 */
package br.com.mibevel.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import br.com.mibevel.base.client.presentation.password.ClientResetPasswordActivity
import br.com.mibevel.client.presentation.block.BlockedClientActivity
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.CountryCode
import br.com.mibevel.provider.model.LoginBody
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.widget.MibevelButton
import com.google.gson.Gson

/**
 * The store's login, opened over the home screen when the store requires one (or by the LOGIN
 * redirect): the home shows once the backend accepts the e-mail and password. From here the client
 * also registers, recovers the password, and unblocks a blocked account.
 */
class LoginActivity : MibevelBaseActivity() {

    /**
     * Lazy, so the views are looked up only after setContentView.
     */
    private val emailField by lazy { findViewById<EditText>(R.id.login_email) }
    private val passwordField by lazy { findViewById<EditText>(R.id.login_password) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setTitle(R.string.login_title)

        findViewById<MibevelButton>(R.id.login_button).setOnClickListener { login() }

        findViewById<View>(R.id.login_register).setOnClickListener {
            // Stores whose country code is ECU register with the foreign form; both forms answer
            // under REQUEST_CLIENT.
            val foreign = StoreConfig.storePreferenceData?.countryCode == CountryCode.ECU.name
            startActivityForResult(Intent(this, if (foreign) RegisterClientForeignActivity::class.java else RegisterClientActivity::class.java), REQUEST_CLIENT)
        }
        findViewById<View>(R.id.login_recover_password).setOnClickListener {
            // Registration and recovery share REQUEST_CLIENT, so both must return the client as
            // JSON in a "client" extra.
            startActivityForResult(Intent(this, RecoveryPasswordActivity::class.java), REQUEST_CLIENT)
        }
        findViewById<View>(R.id.login_reset_password).setOnClickListener {
            // Not for result: resetting the password does not log in here.
            startActivity(Intent(this, ClientResetPasswordActivity::class.java))
        }
    }

    private fun login() {
        val body = LoginBody()
        // Only the e-mail is trimmed; the password is sent exactly as typed.
        body.email = emailField.text.toString().trim()
        body.password = passwordField.text.toString()

        showLoadingDialog()
        ClientService.getInstance().login(body, object : ClientCallback.ClientReturn {
            override fun returnSuccess(result: ClientData) {
                dismissLoadingDialog()
                loggedIn(result)
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                if (error.httpCode == HTTP_BLOCKED) {
                    // The blocked screen gets the typed credentials as a JSON ClientData.
                    val client = ClientData().apply { email = body.email; password = body.password }
                    startActivityForResult(Intent(this@LoginActivity, BlockedClientActivity::class.java).apply {
                        putJsonExtra(BlockedClientActivity.EXTRA_CLIENT, client)
                    }, REQUEST_UNBLOCK)
                } else {
                    showError(error)
                }
            }
        })
    }

    private fun loggedIn(client: ClientData) {
        ClientUtils.save(client)
        // RESULT_OK is set for a caller waiting on the result before the screen finishes.
        setResult(RESULT_OK)
        finish()
    }

    /**
     * A new or recovered client comes back logged in; an unblocked one logs in with its password.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed screen leaves the login as it is.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // login runs again from the fields, which still hold what was typed.
            REQUEST_UNBLOCK -> login()
            // A missing extra becomes an empty string, which Gson reads as null, so nothing is
            // saved.
            REQUEST_CLIENT -> Gson().fromJson(data?.getStringExtra("client") ?: "", ClientData::class.java)?.let { loggedIn(it) }
        }
    }

    companion object {
        /** The backend's answer for a blocked client: HTTP 423 (Locked). */
        const val HTTP_BLOCKED = 423
        /**
         * Request codes that tell the answering screens apart.
         */
        private const val REQUEST_CLIENT = 1
        private const val REQUEST_UNBLOCK = 2
    }
}
