/*
 * Runs a two-step password recovery screen. The user enters an email, which is checked and sent to
 * ClientService.sendPin to request a PIN, then enters that PIN and a new password twice, which go
 * to forgetPassword. One TextWatcher shared by both password fields re-runs the strength checks on
 * every edit, recolours each rule's icon and label, and enables the change button only when all
 * five checks pass. lastEmail holds the address a PIN was last requested for, so repeated Done
 * presses or focus loss don't send again. On success the returned ClientData goes back as JSON in
 * a RESULT_OK result and the activity finishes; errors show a dialog.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.Toast
import androidx.core.view.ViewCompat
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.LoginBody
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.widget.MibevelEditText
import br.com.mibevel.utils.ui.widget.MibevelImageView
import br.com.mibevel.utils.ui.widget.MibevelTextView
import com.google.gson.Gson

class RecoveryPasswordActivity : ToolbarActivityHelper() {
    companion object {
        @JvmField
        var RESETPASS = "RESETPASS"
    }

    /**
     * Address of the last PIN request started. While empty, any validly formatted email triggers
     * sendPin.
     */
    private var lastEmail: String = ""
    private var email: MibevelEditText? = null
    private var code: MibevelEditText? = null
    private var password: MibevelEditText? = null
    private var confirmPassword: MibevelEditText? = null
    private var btnSendChangePassword: Button? = null
    private var icCheckedNumberSize: MibevelImageView? = null
    private var warnPasswordSizeText: MibevelTextView? = null
    private var icCheckedLowCase: MibevelImageView? = null
    private var warnPasswordLowerText: MibevelTextView? = null
    private var icCheckedUpperCase: MibevelImageView? = null
    private var warnPasswordUpperText: MibevelTextView? = null
    private var icCheckedNumber: MibevelImageView? = null
    private var warnPasswordNumberText: MibevelTextView? = null
    private var icCheckedSamePassword: MibevelImageView? = null
    private var warnSamePasswordText: MibevelTextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery_password)
        setTitle(if (this@RecoveryPasswordActivity.intent.hasExtra(RESETPASS)) R.string.label_reset_my_password else R.string.label_forget_password)
        setDisplayHomeAsUpEnabled(true)

        email = findViewById(R.id.email_for_recovery)
        code = findViewById(R.id.pin_code)
        password = findViewById(R.id.new_password)
        confirmPassword = findViewById(R.id.confirm_new_password)
        val btnRecoveryPassword: Button = findViewById(R.id.recover_password_button)
        val btnResendPinCode: Button = findViewById(R.id.resend_pin_code)
        btnSendChangePassword = findViewById(R.id.change_password_button)

        // check icons
        icCheckedNumberSize = findViewById(R.id.ic_checked_number_size)
        warnPasswordSizeText = findViewById(R.id.warn_password_size_txt)

        icCheckedLowCase = findViewById(R.id.ic_lowcase_checked)
        warnPasswordLowerText = findViewById(R.id.warn_password_lowercase_txt)

        icCheckedUpperCase = findViewById(R.id.ic_upper_checked)
        warnPasswordUpperText = findViewById(R.id.warn_password_uppercase_txt)

        icCheckedNumber = findViewById(R.id.ic_number_checked)
        warnPasswordNumberText = findViewById(R.id.warn_password_number_txt)

        icCheckedSamePassword = findViewById(R.id.ic_same_password)
        warnSamePasswordText = findViewById(R.id.warn_password_same_txt)

        // set button click listeners
        btnRecoveryPassword.setOnClickListener { checkEmailField() }
        // Clearing lastEmail makes checkEmailField treat the same address as new, so a fresh PIN
        // is requested even if the text did not change.
        btnResendPinCode.setOnClickListener { lastEmail = ""; checkEmailField() }

        // Any editor action first clears the success mark. Returning false lets the keyboard's
        // default handling of the action still run.
        email?.setOnEditorActionListener { _, actionId, _ ->
            email?.setSuccess(false)
            if (actionId == EditorInfo.IME_ACTION_DONE) checkEmailField()

            return@setOnEditorActionListener false
        }

        // Losing focus validates the email. The attachment check skips focus changes that arrive
        // while the view is not attached to a window.
        email?.setOnFocusChangeListener { _, hasFocus ->
            if (email != null && !hasFocus && ViewCompat.isAttachedToWindow(email!!))
                checkEmailField()
        }

        val passwordChanged: TextWatcher = object : TextWatcher {
            // Before each edit, the four strength indicators go grey. The same-password indicator
            // is not reset here, because checkHasSamePassword recomputes it on every change.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                removeCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
                removeCheckedColor(icCheckedLowCase, warnPasswordLowerText)
                removeCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
                removeCheckedColor(icCheckedNumber, warnPasswordNumberText)
            }

            // s is the text of whichever of the two fields fired, so the four strength checks run
            // against that field, while checkHasSamePassword reads both fields directly.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val hasSize = checkSizeCharacters(s)
                val hasLowerCase = checkHasLowerCase(s)
                val hasUpperCase = checkHasUpperCase(s)
                val hasNumber = checkHasNumber(s)
                val hasSameText = checkHasSamePassword()

                // All five must hold. For example, "Abcdefg1" typed in both fields passes: it has
                // 8 chars, a lowercase letter, an uppercase letter and a digit, and the two fields
                // match.
                if (hasSize && hasLowerCase && hasNumber && hasUpperCase && hasSameText) {
                    setEnableButton()
                } else {
                    btnSendChangePassword?.isEnabled = false
                    btnSendChangePassword?.setBackgroundColor(getColor(R.color.btn_enable_color))
                }
            }

            override fun afterTextChanged(s: Editable) {}
        }

        password?.addTextChangedListener(passwordChanged)
        confirmPassword?.addTextChangedListener(passwordChanged)

        btnSendChangePassword?.setOnClickListener {
            this.checkPinField()
        }

        // Done on the PIN field submits only when the button is enabled, that is, when the last
        // watcher run passed every check.
        code?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && btnSendChangePassword?.isEnabled == true) this.checkPinField()
            return@setOnEditorActionListener false
        }
    }

    /**
     * Returns true only when both fields are non-empty and equal. Two empty fields have equal text
     * but still fail. The result also updates the same-password indicator.
     */
    private fun checkHasSamePassword(): Boolean {
        var isCorrect = false

        val sameText = if (password?.text != null && password?.text.toString() == confirmPassword?.text.toString()) {
            ((password?.text?.length ?: 0) > 0) && ((confirmPassword?.text?.length ?: 0) > 0)
        } else {
            false
        }

        if (sameText) {
            addCheckedColor(icCheckedSamePassword, warnSamePasswordText)
            isCorrect = true
        } else {
            removeCheckedColor(icCheckedSamePassword, warnSamePasswordText)
        }


        return isCorrect
    }

    /**
     * A single digit anywhere is enough. Character.isDigit also accepts non-ASCII digits.
     */
    private fun checkHasNumber(it: CharSequence): Boolean {
        var isCorrect = false
        if (it.any { char -> Character.isDigit(char) }) {
            addCheckedColor(icCheckedNumber, warnPasswordNumberText)
            isCorrect = true
        } else {
            removeCheckedColor(icCheckedNumber, warnPasswordNumberText)
        }

        return isCorrect
    }

    /**
     * One uppercase char anywhere in the text satisfies this rule and lights its indicator.
     */
    private fun checkHasUpperCase(it: CharSequence): Boolean {
        var isCorrect = false
        if (it.any { char -> Character.isUpperCase(char) }) {
            addCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
            isCorrect = true
        } else {
            removeCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
        }

        return isCorrect
    }

    /**
     * One lowercase char anywhere in the text satisfies this rule and lights its indicator.
     */
    private fun checkHasLowerCase(it: CharSequence): Boolean {
        var isCorrect = false
        if (it.any { char -> Character.isLowerCase(char) }) {
            addCheckedColor(icCheckedLowCase, warnPasswordLowerText)
            isCorrect = true
        } else {
            removeCheckedColor(icCheckedLowCase, warnPasswordLowerText)
        }

        return isCorrect
    }

    /**
     * Length counts chars. "Abc12345" (8) passes, while "Abc1234" (7) fails.
     */
    private fun checkSizeCharacters(it: CharSequence): Boolean {
        return if (it.length >= 8) {
            addCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
            true
        } else {
            removeCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
            false
        }
    }

    /**
     * Passed rules take the theme's primary colour; safe calls skip views that are null.
     */
    private fun addCheckedColor(iconChecked: MibevelImageView?, warnText: MibevelTextView?) {
        iconChecked?.setColor(UIColor.PRIMARY)
        warnText?.setColor(UIColor.PRIMARY)
    }

    /**
     * Failed rules return to the fixed dark gray label colour.
     */
    private fun removeCheckedColor(iconChecked: MibevelImageView?, warnText: MibevelTextView?) {
        iconChecked?.setColor(UIColor.CUSTOM, getColor(R.color.dark_gray_label))
        warnText?.setColor(UIColor.CUSTOM, getColor(R.color.dark_gray_label))
    }

    /**
     * ExternalApis is initialized on each resume and disposed in onPause, so the two calls stay
     * paired for each foreground cycle.
     */
    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_recovery_password))
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard, using the email field as its anchor, before the screen leaves the
        // foreground.
        Methods.hideKeyboard(this, email)
        ExternalApis.dispose(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation finishes the screen without calling setResult.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Checks all four fields without stopping at the first problem, so every empty field shows its
     * error at once. validatePin runs only if no check set cancel.
     */
    private fun checkPinField() {
        var cancel = false

        if (TextUtils.isEmpty(email?.text.toString())) {
            email?.setError(this.resources.getString(R.string.error_email_not_informed))

            cancel = true
        } else
            email?.setError(null)

        if (TextUtils.isEmpty(code?.text.toString())) {
            code?.setError(this.resources.getString(R.string.status_please_inform_code))

            cancel = true
        } else
            code?.setError(null)


        if (TextUtils.isEmpty(password?.text.toString())) {
            password?.setError(this.resources.getString(R.string.error_password_not_informed))

            cancel = true
        } else
            password?.setError(null)

        if (TextUtils.isEmpty(confirmPassword?.text.toString())) {
            confirmPassword?.setError(this.resources.getString(R.string.error_confirm_password_not_informed))

            cancel = true
        } else
            confirmPassword?.setError(null)

        // The mismatch check runs only when both passwords are filled in, so an empty confirm
        // field keeps its "not informed" error instead.
        if (!TextUtils.isEmpty(password?.text.toString())
                && !TextUtils.isEmpty(confirmPassword?.text.toString())) {
            if (!confirmPassword?.text.toString().equals(password?.text.toString())) {
                confirmPassword?.setError(this.resources.getString(R.string.error_passwords_dont_match))

                cancel = true
            } else
                confirmPassword?.setError(null)
        }


        if (!cancel) {
            validatePin(code?.text.toString(), password?.text.toString())
        }

    }

    /**
     * A valid address equal to lastEmail is only marked successful, with no new request. A new
     * valid address is stored and sent. Anything else, including empty text, gets the format
     * error.
     */
    private fun checkEmailField() {
        email?.setSuccess(false)

        if (!TextUtils.isEmpty(email?.text.toString())
                && Patterns.EMAIL_ADDRESS.matcher(email?.text.toString()).matches()) {
            // Focus loss followed by Done on an unchanged address reaches this branch the second
            // time, which keeps a second PIN request from being sent.
            if (lastEmail == email?.text.toString()) {
                email?.setSuccess(true)
                return
            }
            // lastEmail is set before the request finishes, so even a failed request blocks
            // automatic resending for this address until the resend button clears it.
            lastEmail = email?.text.toString()
            email?.setError(null)
            sendPin()
            return
        }

        email?.setError(this.resources.getString(R.string.error_invalid_email_format))
    }

    /**
     * On success, the email is marked valid, focus moves to the PIN field and a toast confirms the
     * send. On error, the success mark is cleared and the error is mapped to text by
     * MibevelErrorMessage.
     */
    private val sendPinReturn = object : ClientCallback.StringReturn {
        override fun returnSuccess(result: String) {
            dismissLoadingDialog()

            email?.setSuccess(true)
            code?.requestFocus()

            Toast.makeText(this@RecoveryPasswordActivity.context, this@RecoveryPasswordActivity.getString(R.string.message_pin_sent_login), Toast.LENGTH_LONG).show()
        }

        override fun returnError(error: MibevelError) {
            dismissLoadingDialog()
            email?.setSuccess(false)

            showErrorDialog(MibevelErrorMessage.getMessage(this@RecoveryPasswordActivity, error))
        }

    }

    private fun sendPin() {
        showLoadingDialog()

        // The PIN request carries only the email.
        val body = LoginBody()
        body.email = email?.text.toString()

        ClientService.getInstance(this).sendPin(body, sendPinReturn)
    }

    /**
     * Sends the email, PIN and new password together in one LoginBody. The email is read again
     * from the field here, so it may differ from lastEmail if the user edited it.
     */
    private fun validatePin(pinCode: String, password: String) {
        Methods.hideKeyboard(this@RecoveryPasswordActivity, code)
        showLoadingDialog()

        val body = LoginBody()
        body.email = email?.text.toString()
        body.pin = pinCode
        body.password = password

        ClientService.getInstance(this).forgetPassword(body, forgetPasswordReturn)
    }

    /**
     * Reports "Success" or "Fail" to ExternalApis with an empty first argument. On error, the
     * server's message is shown, or a generic one when it is null.
     */
    private var forgetPasswordReturn: ClientCallback.ClientReturn = object : ClientCallback.ClientReturn {
        override fun returnSuccess(result: ClientData) {
            dismissLoadingDialog()
            ExternalApis.sendRecoverPasswordResult("", "Success")

            getClientReturn(result)
        }

        override fun returnError(error: MibevelError) {
            ExternalApis.sendRecoverPasswordResult("", "Fail")
            dismissLoadingDialog()

            showErrorDialog(error.message ?: context.getString(R.string.error_message_unexpected))
        }

    }

    /**
     * The caller receives the ClientData as Gson JSON under the "client" extra and must parse it
     * back. The loading dialog is dismissed again before finishing.
     */
    private fun getClientReturn(clientData: ClientData) {
        val intent = Intent()
        intent.putExtra("client", Gson().toJson(clientData))

        setResult(Activity.RESULT_OK, intent)

        dismissLoadingDialog()
        finish()
    }

    private fun setEnableButton() {
        // The enabled colour comes from the StoreTheme singleton's primary button colour, while
        // the disabled state uses a fixed resource colour.
        btnSendChangePassword?.setBackgroundColor(StoreTheme.getInstance().getMibevelTheme().buttonPrimaryColor.formattedColor)
        btnSendChangePassword?.isEnabled = true
    }

    /**
     * Both the PIN request and the password change use this dialog with the same login-failure
     * title.
     */
    private fun showErrorDialog(errorMessage: String) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.login_fail_title)
        dialog.setDescription(errorMessage)
        dialog.setOkText(getString(R.string.ef_ok))
        dialog.show()
    }
}
