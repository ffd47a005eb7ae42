/*
 * Runs the screen where a client confirms an account by choosing a password and, when the store
 * configuration enables it, entering a PIN. The client arrives as JSON in the launching intent,
 * and its email is used both to resend the PIN and to validate the account. One shared TextWatcher
 * on both password fields re-runs the password rules on every edit, recolors the hint rows and
 * enables the send button only when all five rules pass. Pressing send, or Done on the code field
 * once send is enabled, runs checkFields and then validateClient. On success, getClientReturn
 * reports to ExternalApis and returns the client JSON with RESULT_OK before finishing.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.LoginBody
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.widget.MibevelEditText
import br.com.mibevel.utils.ui.widget.MibevelImageView
import br.com.mibevel.utils.ui.widget.MibevelTextView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

/**
 * Field views are looked up once in onCreate and stay nullable, so every use goes through safe
 * calls and a missing view is skipped instead of crashing.
 */
class ConfirmClientActivity : ToolbarActivityHelper() {

    private var code: MibevelEditText? = null
    private var password: MibevelEditText? = null
    private var confirmPassword: MibevelEditText? = null

    /**
     * Copied from the parsed client in onCreate and sent alone by sendPin and with the PIN and
     * password by validateClient; it is null when the client extra is absent.
     */
    private var email: String? = null
    private var client: ClientData? = null

    private var btnSendCodeAgain: Button? = null
    private var inputCode: TextInputLayout? = null
    private var labelConfirmAccount: TextView? = null

    /**
     * Each rule has an icon and text pair that is colored primary when the rule holds and dark
     * gray otherwise, through addCheckedColor and removeCheckedColor.
     */
    private var icCheckedNumberSize: MibevelImageView? = null
    private var warnPasswordSizeText: MibevelTextView? = null

    private var icCheckedLowCase: MibevelImageView? = null
    private var warnPasswordLowerText: MibevelTextView? = null

    private var icCheckedUpperCase: MibevelImageView? = null
    private var warnPasswordUpperText: MibevelTextView? = null

    private var icCheckedNumber: MibevelImageView? = null
    private var warnPasswordNumberText: MibevelTextView? = null

    /**
     * This pair tracks whether both password fields match and is updated only by
     * checkHasSamePassword.
     */
    private var icCheckedSamePassword: MibevelImageView? = null
    private var warnSamePasswordText: MibevelTextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_client)

        title = resources.getString(R.string.title_activity_register_client)
        setDisplayHomeAsUpEnabled(true)

        code = findViewById(R.id.pin_code)
        password = findViewById(R.id.new_password)
        confirmPassword = findViewById(R.id.confirm_new_password)
        btnSendCodeAgain = findViewById(R.id.resend_pin_code)
        val btnSend = findViewById<Button>(R.id.create_account_button)
        inputCode = findViewById(R.id.input_code)
        labelConfirmAccount = findViewById(R.id.label_confirm_account)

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


        // When the KEY_CLIENT extra is missing, getStringExtra gives null, Gson returns null, and
        // email stays null.
        client = Gson().fromJson(intent.getStringExtra(KEY_CLIENT), ClientData::class.java)

        email = client?.email

        // Coming from login changes only the title and button wording, not the flow.
        if (intent.getBooleanExtra(FROM_LOGIN, false)) {
            title = resources.getString(R.string.validate_account)
            btnSend.text = resources.getString(R.string.validate_account)
        }

        // The same flag is read again in checkFields, so hiding the PIN here and skipping its
        // empty check there stay consistent.
        if (!StoreConfig.getBoolean(ConfigurationEnum.hasPinConfirmation)) {
            hidePinConfirmation()
        }

        btnSendCodeAgain?.setOnClickListener {
            sendPin()
        }

        btnSend.setOnClickListener {
            checkFields(confirmPassword)
        }

        // The btnSend.isEnabled guard means Done acts only after all password rules pass.
        // Returning false leaves the event unconsumed, so the keyboard's default Done handling
        // still runs.
        code?.setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE && btnSend.isEnabled) {
                checkFields(confirmPassword)
            }
            false
        }

        // Both fields share this watcher, and s is the text of whichever field changed. Edits in
        // the confirmation field therefore check size, case and digit rules against the
        // confirmation text.
        val passwordTextWatcher = object : TextWatcher {
            // Four rule rows are reset to gray before each change; the match row is not reset here
            // because checkHasSamePassword recolors it on every change.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                removeCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
                removeCheckedColor(icCheckedLowCase, warnPasswordLowerText)
                removeCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
                removeCheckedColor(icCheckedNumber, warnPasswordNumberText)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val checkSize = checkSizeCharacters(s)
                val hasLower = checkHasLowerCase(s)
                val hasUpper = checkHasUpperCase(s)
                val hasNumber = checkHasNumber(s)
                // Unlike the other checks, this reads both fields directly rather than s.
                val hasSamePassword = checkHasSamePassword()

                // Example: "Abcdefg1" in both fields passes length 8, lowercase, uppercase, digit
                // and match, so the button is enabled with the theme color. "abcdefg1" has no
                // uppercase, so the button is disabled and gray.
                if (checkSize && hasLower && hasNumber && hasUpper && hasSamePassword) {
                    btnSend.isEnabled = true
                    btnSend.setBackgroundColor((StoreTheme.getInstance().getMibevelTheme().buttonPrimaryColor.getFormattedColor()))
                } else {
                    btnSend.isEnabled = false
                    btnSend.setBackgroundColor(getColor(R.color.btn_enable_color))
                }

            }

            override fun afterTextChanged(s: Editable) {

            }
        }

        password?.addTextChangedListener(passwordTextWatcher)
        confirmPassword?.addTextChangedListener(passwordTextWatcher)
    }

    /**
     * True only when both fields are non-empty and equal, so two empty fields count as not
     * matching. The elvis binds tighter than the comparison, giving (length ?: 0) > 0.
     */
    private fun checkHasSamePassword(): Boolean {
        val equals = password?.text?.toString().equals(confirmPassword?.text.toString()) &&
                password?.text?.length ?: 0 > 0 && confirmPassword?.text?.length ?: 0 > 0
        if (equals) {
            addCheckedColor(icCheckedSamePassword, warnSamePasswordText)
            return true
        } else {
            removeCheckedColor(icCheckedSamePassword, warnSamePasswordText)
        }
        return false
    }

    /**
     * Stops at the first digit found; Character.isDigit also accepts non-ASCII Unicode digits. An
     * empty sequence skips the loop and turns the row gray.
     */
    private fun checkHasNumber(password: CharSequence): Boolean {
        var hasNumber = false
        for (i in 0 until password.length) {
            if (Character.isDigit(password[i])) {
                addCheckedColor(icCheckedNumber, warnPasswordNumberText)
                hasNumber = true
                break
            }
        }
        if (!hasNumber) {
            removeCheckedColor(icCheckedNumber, warnPasswordNumberText)
        }
        return hasNumber
    }

    /**
     * Same scan pattern as checkHasNumber, using Character.isUpperCase per char.
     */
    private fun checkHasUpperCase(password: CharSequence): Boolean {
        var hasUpperCase = false
        for (i in 0 until password.length) {
            if (Character.isUpperCase(password[i])) {
                addCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
                hasUpperCase = true
                break
            }
        }
        if (!hasUpperCase) {
            removeCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
        }
        return hasUpperCase
    }

    private fun checkHasLowerCase(password: CharSequence): Boolean {
        var passwordHasLowerCase = false
        for (i in 0 until password.length) {
            if (Character.isLowerCase(password[i])) {
                addCheckedColor(icCheckedLowCase, warnPasswordLowerText)
                passwordHasLowerCase = true
                break
            }
        }

        if (!passwordHasLowerCase) {
            removeCheckedColor(icCheckedLowCase, warnPasswordLowerText)
        }
        return passwordHasLowerCase
    }

    /**
     * The minimum is eight characters, so "Ab1" (length 3) fails and "Abcdefg1" (length 8) passes.
     */
    private fun checkSizeCharacters(password: CharSequence): Boolean {
        return if (password.length >= 8) {
            addCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
            true
        } else {
            removeCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
            false
        }
    }

    private fun addCheckedColor(iconChecked: MibevelImageView?, warnText: MibevelTextView?) {
        iconChecked?.setColor(UIColor.PRIMARY)
        warnText?.setColor(UIColor.PRIMARY)
    }

    private fun removeCheckedColor(iconChecked: MibevelImageView?, warnText: MibevelTextView?) {
        // The gray is read from resources on every call, through the CUSTOM color mode.
        iconChecked?.setColor(UIColor.CUSTOM, getColor(R.color.dark_gray_label))
        warnText?.setColor(UIColor.CUSTOM, getColor(R.color.dark_gray_label))
    }

    override fun onResume() {
        super.onResume()
        // ExternalApis is initialized on every resume and disposed in onPause, so sendScreen must
        // follow initialize here.
        ExternalApis.initialize(this)

        ExternalApis.sendScreen(this, getString(R.string.screen_name_confirm_client))
    }

    override fun onPause() {
        super.onPause()
        ExternalApis.dispose(this)
    }


    /**
     * Checks fields.
     *
     * @param confirmPassword the confirm password
     */
    private fun checkFields(confirmPassword: MibevelEditText?) {
        // The flag collects every failure instead of returning early, so all empty-field errors
        // show at once.
        var status = true
        if (StoreConfig.getBoolean(ConfigurationEnum.hasPinConfirmation)) {
            if (TextUtils.isEmpty(code?.text.toString())) {
                code?.error = resources.getString(R.string.status_please_inform_code)
                status = false
            } else {
                code?.error = null
            }
        }
        if (TextUtils.isEmpty(password?.text.toString())) {
            password?.error = resources.getString(R.string.error_password_not_informed)
            status = false
        } else {
            password?.error = null
        }

        // This check uses the parameter, which shadows the field of the same name; onCreate passes
        // the field itself.
        if (TextUtils.isEmpty(confirmPassword?.text.toString())) {
            confirmPassword?.error = resources.getString(R.string.error_confirm_password_not_informed)
            status = false
        } else {
            confirmPassword?.error = null
        }

        // The mismatch check runs only when both fields have text, and it can overwrite the error
        // cleared just above.
        if (!TextUtils.isEmpty(password?.text.toString()) && !TextUtils.isEmpty(confirmPassword?.text.toString())) {
            if (confirmPassword?.text.toString() != password?.text.toString()) {
                confirmPassword?.error = resources.getString(R.string.error_passwords_dont_match)
                status = false
            } else {
                confirmPassword?.error = null
            }
        }

        if (status) {
            validateClient()
        }
    }

    /**
     * Resend the pin
     */
    private fun sendPin() {
        // The loading dialog is dismissed in both the success and error callbacks, so one of them
        // must always fire to close it.
        showLoadingDialog()
        // Only the email is set on the body; it may be null if no client was passed in.
        val client = LoginBody().apply {
            email = this@ConfirmClientActivity.email
        }

        ClientService.getInstance(this)
                .sendPin(client, object : ClientCallback.StringReturn {
                    override fun returnSuccess(result: String) {
                        dismissLoadingDialog()
                        Toast.makeText(applicationContext, result, Toast.LENGTH_SHORT).show()
                    }

                    override fun returnError(error: MibevelError) {
                        dismissLoadingDialog()
                        // Uses the server's message when present, otherwise a generic
                        // unexpected-error text.
                        Toast.makeText(applicationContext, error.message
                                ?: context.getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show()
                    }
                })
    }

    /**
     * Validates the client with the pin and the new password.
     */
    private fun validateClient() {
        // Hides the keyboard before the blocking dialog appears.
        Methods.hideKeyboard(this@ConfirmClientActivity, code)
        showLoadingDialog()
        val login = LoginBody().apply {
            email = this@ConfirmClientActivity.email
            // The PIN is assigned only when the code view exists and has non-null text. A hidden
            // PIN field still supplies its current text.
            this@ConfirmClientActivity.code?.takeIf { it.text != null }?.let { this.pin = it.text.toString() }
            password = this@ConfirmClientActivity.password?.text.toString()
        }

        ClientService.getInstance(this)
                .validateClient(login, object : ClientCallback.ClientReturn {
                    // The dialog is closed before getClientReturn, because that method finishes
                    // the activity.
                    override fun returnSuccess(result: ClientData) {
                        dismissLoadingDialog()
                        getClientReturn(result)
                    }

                    override fun returnError(error: MibevelError) {
                        dismissLoadingDialog()
                        Toast.makeText(applicationContext, error.message
                                ?: context.getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show()
                    }
                })
    }

    /**
     * Hides the PIN input and resend button and swaps the label text; checkFields skips the PIN
     * check under the same flag.
     */
    private fun hidePinConfirmation() {
        inputCode?.visibility = View.GONE
        btnSendCodeAgain?.visibility = View.GONE
        labelConfirmAccount?.text = getString(R.string.label_confirm_account_without_pin)
    }

    /**
     * Get the client`s return
     *
     * @param clientData the client
     */
    private fun getClientReturn(clientData: ClientData) {

        // The analytics event is sent only when the returned client has an email; missing names
        // become empty strings.
        clientData.email?.let {
            ExternalApis.sendConfirmRegisterClientResult(it, clientData.firstName
                    ?: "", clientData.lastName
                    ?: "", "Success")
        }

        ExternalApis.setExternalUserId(clientData)


        val returnIntent = Intent()
        // The result uses the key "client", not KEY_CLIENT ("clientData"), so callers must read it
        // under "client".
        returnIntent.putExtra("client", Gson().toJson(clientData))
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    companion object {
        /**
         * Intent extra holding the client JSON that onCreate parses.
         */
        const val KEY_CLIENT = "clientData"
        /**
         * Boolean intent extra; when true, onCreate switches the title and button to the
         * validate-account wording.
         */
        const val FROM_LOGIN = "SP_CONFIRM_FROM_LOGIN"
    }
}
