/*
 * Collects a new client's name, surname, email, birth date, phone, optional document, optional
 * company data and a gender choice, checks them, and posts them as a RegisterClientBody through
 * ClientService. Flags read lazily from StoreConfig decide which fields are shown and which are
 * required. The view properties are lazy, so onCreate has to call setContentView before any of
 * them is touched. After a successful registration the screen opens ConfirmClientActivity with
 * request code 93; when that returns RESULT_OK, this activity passes the result back and finishes.
 * Each click on one of the three gender check boxes clears the other two, so at most one stays
 * checked.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputFilter
import android.util.Patterns
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.widget.CorporateProfileFieldsView
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.GenderOptions
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.RegisterClientBody
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.helper.DateFieldHelper
import br.com.mibevel.utils.ui.helper.Mask

import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Open, with protected view fields, so a subclass can reuse the form and replace the confirmation
 * step through startConfirmClientActivity.
 */
open class RegisterClientActivity : MibevelBaseActivity() {
    /**
     * Each view is looked up on first access and then cached, so it only works after
     * setContentView has run in onCreate.
     */
    protected val scrollView: ScrollView by lazy { findViewById<ScrollView>(R.id.register_client_scrollview) }
    protected val name: EditText by lazy { findViewById<EditText>(R.id.name) }
    protected val lastname: EditText by lazy { findViewById<EditText>(R.id.surname) }
    /**
     * The document and phone inputs are wrapped in FieldHelper, whose isRequired, isValid and
     * rawValue feed validation and the request body.
     */
    protected val document: FieldHelper by lazy { FieldHelper.Utils.getInstance().forDocument(findViewById<EditText>(R.id.document)) }
    protected val birthdate: EditText by lazy { findViewById<EditText>(R.id.birthdate) }
    protected val email: EditText by lazy { findViewById<EditText>(R.id.email) }
    protected val phone: FieldHelper by lazy { FieldHelper.Utils.getInstance().forPhone(findViewById<EditText>(R.id.phone)) }
    protected val genderGroup: RadioGroup by lazy { findViewById<RadioGroup>(R.id.gender) }
    private val errorTextRadioButton: TextView by lazy { findViewById<TextView>(R.id.error_radio_button) }
    protected val saveChanges: Button by lazy { findViewById<Button>(R.id.save_changes_button) }
    protected val companyInformation: CorporateProfileFieldsView by lazy { findViewById<CorporateProfileFieldsView>(R.id.register_client_company_information) }
    protected val nameSurnameContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.name_surname_container) }
    private val checkedMale: CheckBox by lazy { findViewById<CheckBox>(R.id.male_radio_button) }
    private val checkedFemale: CheckBox by lazy { findViewById<CheckBox>(R.id.female_radio_button) }
    private val checkedOther: CheckBox by lazy { findViewById<CheckBox>(R.id.other_radio_button) }
    /**
     * The store flags are read once, on first use, and keep that value for the life of this
     * activity instance.
     */
    private val hasDocument: Boolean by lazy { StoreConfig.getBoolean(ConfigurationEnum.hasDocument) }
    private val gson: Gson = Gson()
    private val hasCompanyInformation: Boolean by lazy { StoreConfig.getBoolean(ConfigurationEnum.hasCompanyInfoOnProfile) }
    /**
     * Raw JSON from the store configuration. onCreate parses it into genderOptions, and a null
     * result means no default gender and no required gender.
     */
    private val configureGender by lazy { StoreConfig.getJson(ConfigurationEnum.showGenders) }
    private var genderOptions: GenderOptions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_register_client)
        setTitle(R.string.title_activity_register_client)
        setDisplayHomeAsUpEnabled(true)
        colorRadioButton()

        // With the document hidden, the focus order skips it and goes from surname straight to
        // email.
        if (!hasDocument) {
            document.editText.gone()
            lastname.nextFocusDownId = R.id.email
        } else {
            document.editText.visible()
        }

        // isRequired is set even while the document is hidden, but isValid only looks at it when
        // hasDocument is true.
        document.isRequired = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)
        Mask.insert(birthdate, getString(R.string.mask_birthdate))
        phone.isRequired = true

        if (hasCompanyInformation) {
            companyInformation.setCNPJMask()
            companyInformation.visible()
        } else {
            companyInformation.gone()
        }

        // When the resource flag is on, the first name is capped at 30 characters and the surname
        // at 150.
        if (resources.getBoolean(R.bool.MIBEVEL_ENABLE_NAME_LIMIT)) {
            setMaxLength(name, 30)
            setMaxLength(lastname, 150)
        }

        // The default gender is applied by checking the box whose tag string equals
        // defaultGender.toString().
        genderOptions = gson.fromJson(configureGender, GenderOptions::class.java)
        genderOptions?.let {
            for (i in 0 until genderGroup.childCount) {
                val view = genderGroup.getChildAt(i)
                (view as? CheckBox)?.let { check ->
                    if (check.tag.toString() == genderOptions?.defaultGender.toString()) {
                        check.isChecked = true
                    }
                }
            }
        }

        // Any change in the group hides the "gender missing" error that isValid may have shown.
        genderGroup.setOnCheckedChangeListener { _, _ ->
            errorTextRadioButton.gone()
        }

        // The check boxes do not exclude each other by themselves, so each click listener clears
        // the other two. Clicking a box that is already checked unchecks it and leaves none
        // selected.
        checkedFemale.setOnClickListener {
            errorTextRadioButton.gone()
            checkedOther.isChecked = false
            checkedMale.isChecked = false
        }

        checkedMale.setOnClickListener {
            errorTextRadioButton.gone()
            checkedOther.isChecked = false
            checkedFemale.isChecked = false
        }

        checkedOther.setOnClickListener {
            errorTextRadioButton.gone()
            checkedFemale.isChecked = false
            checkedMale.isChecked = false
        }

        saveChanges.setOnClickListener { registerNewClient() }
    }

    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_register_client))
    }

    override fun onPause() {
        // The keyboard is hidden before the external APIs are disposed, while this activity is
        // still the current one.
        Methods.hideKeyboard(this, email)
        ExternalApis.dispose(this)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 93 is the request code used in startConfirmClientActivity. A successful confirmation is
        // passed back to this screen's caller, together with its data.
        if (requestCode == 93 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setMaxLength(editText: EditText, max: Int) {
        // Assigning a new array replaces every input filter the field already had with this one
        // length filter.
        editText.filters = arrayOf(InputFilter.LengthFilter(max))
    }

    private fun colorRadioButton() {
        // ColorStateList uses the first state set that matches, so checked boxes get the theme
        // color and all others get the unchecked color.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val colors =
            listOf(
                mibevelTheme.mibevelColor.formattedColor,
                ContextCompat.getColor(context, R.color.selector_color_unchecked)
            )
                .toIntArray()

        val colorStateList = ColorStateList(states, colors)
        for (i in 0 until genderGroup.childCount) {
            val view = genderGroup.getChildAt(i)
            (view as? CheckBox)?.setTextColor(colorStateList)
        }
    }

    private fun isValid(): Boolean {

        // The running result is passed into each validate call and replaced by its return value.
        // Because there is no short-circuit, every field's check still runs after an earlier field
        // has failed.
        var valid = name.validate({ it.isNotEmpty() }, true, R.string.error_name_not_informed)

        valid = lastname.validate({ it.isNotEmpty() }, valid, R.string.error_lastname_not_informed)

        // The checks are paired with the messages by position: an empty address gets "not
        // informed" and a bad pattern gets "invalid format".
        valid = email.validate(
            arrayOf<(CharSequence) -> Boolean>({ it.isNotEmpty() }, { Patterns.EMAIL_ADDRESS.matcher(it).matches() }),
            valid,
            arrayOf(R.string.error_email_not_informed, R.string.error_invalid_email_format)
        )

        // When the localized mask marks the birth date, the else branch makes it mandatory with
        // the same three checks: filled in, a valid date, and a valid birth date.
        if (!FieldHelper.Utils.localizedMask.birthDate) {
            // Birth date is optional here: only validated when filled in
            if (birthdate.text.isNotEmpty()) {
                valid = birthdate.validate(
                    arrayOf<(CharSequence) -> Boolean>(
                        { it.isNotEmpty() },
                        { DateFieldHelper.isValidDate(it) },
                        { DateFieldHelper.isValidBirthDate(it) }
                    ),
                    valid,
                    arrayOf(
                        R.string.error_birthdate_not_informed,
                        R.string.error_birthdate_format_wrong,
                        R.string.error_birthdate_in_future
                    )
                )
            }
        } else {
            valid = birthdate.validate(
                arrayOf<(CharSequence) -> Boolean>(
                    { it.isNotEmpty() },
                    { DateFieldHelper.isValidDate(it) },
                    { DateFieldHelper.isValidBirthDate(it) }
                ),
                valid,
                arrayOf(
                    R.string.error_birthdate_not_informed,
                    R.string.error_birthdate_format_wrong,
                    R.string.error_birthdate_in_future
                )
            )
        }

        valid = phone.isValid(valid)

        // The document's own format check runs first. The separate emptiness check is added only
        // when the document is required.
        if (hasDocument) {
            valid = document.isValid(valid)
            if (document.isRequired) {
                valid = document.editText.validate({ it.isNotEmpty() }, valid, R.string.error_document_not_informed)
            }
        }

        // The company fields validate themselves against the running result.
        if (hasCompanyInformation) {
            valid = companyInformation.isValid(valid)
        }

        // Gender is checked only when the parsed options require it. With nothing ticked, the
        // error text is shown and the result becomes false.
        genderOptions?.let {
            if (it.required) {
                val check = getCheckBoxTag()
                if (check == null) {
                    errorTextRadioButton.visible()
                }
                valid = check != null && valid
            }
        }

        return valid
    }

    /**
     * If more than one box is checked, the last one tested wins, in the order female, male, other.
     * The click listeners normally keep it to a single box.
     */
    private fun getCheckBoxTag(): String? {
        var check: String? = null

        if (checkedFemale.isChecked) {
            check = checkedFemale.tag.toString()
        }

        if (checkedMale.isChecked) {
            check = checkedMale.tag.toString()
        }

        if (checkedOther.isChecked) {
            check = checkedOther.tag.toString()
        }

        return check
    }

    private fun sendRegisterClient() {
        // All text fields are copied as typed, while phone uses the FieldHelper rawValue.
        val body = RegisterClientBody().apply {
            this.firstName = name.text.toString()
            this.lastName = lastname.text.toString()
            this.phone = this@RegisterClientActivity.phone.rawValue
            this.gender = getCheckBoxTag()
            // The birth date is parsed with the DATE_ONLY input format and formatted again as ISO
            // 8601 for the request.
            this.birthDate = DateFormatter.format(
                context,
                DateFormatter.parse(birthdate.text.toString(), DateFormatter.InputFormat.DATE_ONLY),
                DateFormatter.Type.ISO8601
            )
            this.email = this@RegisterClientActivity.email.text.toString()
        }

        // The document and the company fields go into the body only when their store flags are on,
        // matching what isValid checked.
        if (hasDocument) {
            body.document = document.rawValue
        }

        if (hasCompanyInformation) {
            companyInformation.fillClientData(body)
        }

        // The loading dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails.
        showLoadingDialog()
        ClientService.getInstance().registerNewClient(
            body,
            object : ClientCallback.ClientReturn {
                override fun returnSuccess(result: ClientData) {
                    dismissLoadingDialog()
                    ExternalApis.sendRegisterSuccess(result)
                    // On success the returned ClientData, not the form input, is passed on to the
                    // confirmation screen.
                    startConfirmClientActivity(result)
                }

                override fun returnError(error: MibevelError) {
                    dismissLoadingDialog()
                    showError(error)
                }
            })
    }

    /**
     * The request is sent only after every check in isValid has passed.
     */
    private fun registerNewClient() {
        if (isValid()) {
            sendRegisterClient()
        }
    }

    /**
     * A subclass can override this. If it keeps the flow, it must still start with request code 93
     * so that onActivityResult can finish this screen.
     */
    protected open fun startConfirmClientActivity(clientData: ClientData) {
        val intent = Intent(applicationContext, ConfirmClientActivity::class.java)
        intent.putJsonExtra("clientData", clientData)
        startActivityForResult(intent, 93)
    }
}
