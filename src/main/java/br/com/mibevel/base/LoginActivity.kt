package br.com.mibevel.base

import android.os.Bundle
import android.widget.EditText
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.LoginBody
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.widget.MibevelButton

/**
 * The store's login, opened over the home screen when the store requires one: the home shows once
 * the backend accepts the e-mail and password.
 */
class LoginActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setTitle(R.string.login_title)

        val email = findViewById<EditText>(R.id.login_email)
        val password = findViewById<EditText>(R.id.login_password)

        findViewById<MibevelButton>(R.id.login_button).setOnClickListener {
            val body = LoginBody()
            body.email = email.text.toString().trim()
            body.password = password.text.toString()

            showLoadingDialog()
            ClientService.getInstance().login(body, object : ClientCallback.ClientReturn {
                override fun returnSuccess(result: ClientData) {
                    dismissLoadingDialog()
                    ClientUtils.save(result)
                    finish()
                }

                override fun returnError(error: MibevelError) {
                    dismissLoadingDialog()
                    showError(error)
                }
            })
        }
    }
}
