/*
 * Runs the screen that registers a foreign client, collecting name, surname, document, birthdate,
 * email, phone, gender and optional company data. onCreate sets up the layout, the field limits
 * and the gender default read from the store config, and it attaches every listener. The document
 * spinner swaps the input type and the mask watcher on the document field. The save button runs
 * isValid, which passes one flag through every field check. If the flag holds, sendRegisterClient
 * posts a RegisterClientBody and opens the confirmation screen with request code 93;
 * onActivityResult hands that screen's OK result back and finishes.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.widget.CorporateProfileFieldsView
import br.com.mibevel.base.widget.MibevelSpinner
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
import br.com.mibevel.utils.ui.widget.MibevelEditText

import com.google.gson.Gson

import java.util.Locale

open class RegisterClientForeignActivity : MibevelBaseActivity() {


    protected val name by lazy<EditText> { findViewById(R.id.name) }
    private val lastname by lazy<EditText> { findViewById(R.id.surname) }
    protected val document by lazy<MibevelEditText> { findViewById(R.id.document_number) }
    /**
     * Parsed from the store config in onCreate; while it is null, gender is neither preselected
     * nor required.
     */
    private var genderOptions: GenderOptions? = null
    /**
     * Mask watcher now attached to the document field, kept so it can be removed before the next
     * one is added and two masks never format the text at once.
     */
    private var textWatcher: TextWatcher? = null
    private val birthdate by lazy<EditText> { findViewById(R.id.birthdate) }
    protected val email by lazy<EditText> { findViewById(R.id.email) }
    protected val phone by lazy {
        // The phone field is used through this FieldHelper wrapper; isRequired, isValid and
        // rawValue all come from it rather than from the raw EditText.
        FieldHelper.Utils.getInstance(Locale("es-EC", "EC")).forPhone(findViewById<EditText>(R.id.phone))
    }
    private val errorTextRadioButton by lazy<TextView> { findViewById(R.id.error_radio_button) }
    private val checkedMale by lazy<CheckBox> { findViewById(R.id.male_radio_button) }
    private val checkedFemale by lazy<CheckBox> { findViewById(R.id.female_radio_button) }
    private val checkedOther by lazy<CheckBox> { findViewById(R.id.other_radio_button) }
    private val gson = Gson()
    private val configureGender by lazy { StoreConfig.getJson(ConfigurationEnum.showGenders) }
    private val genderGroup by lazy<RadioGroup> { findViewById(R.id.gender) }
    private val saveChanges by lazy<Button> { findViewById(R.id.save_changes_button) }
    private val companyInformation by lazy<CorporateProfileFieldsView> {
        findViewById(R.id.register_client_company_information)
    }

    private val documentSpinner : MibevelSpinner by lazy<MibevelSpinner> { findViewById(R.id.client_document) }

    companion object {
        const val passport = "Pasaporte"
        const val cedula  = "cedulaECU"
        const val cedulaLowCase = "Cédula"
        const val passaportLowCase = "Pasaporte"
        /**
         * Maps both ways between internal document codes and spinner labels, e.g. "cedulaECU" to
         * "Cédula" and back. Because passport and passaportLowCase are both "Pasaporte", the
         * passport entries collapse into one key that maps to itself.
         */
        val dictionary = mapOf<String, String>(
            cedula to cedulaLowCase,
            passport to passaportLowCase,
            cedulaLowCase to cedula,
            passaportLowCase to passport
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_register_client_with_document)
        setTitle(R.string.title_activity_register_client)
        displayHomeAsUpEnabled = true
        colorRadioButton()

        companyInformation.visible()
        companyInformation.setHintForeignEnterprise()
        // The spinner shows the display labels "Cédula" and "Pasaporte", not the internal codes.
        documentSpinner.setList(listOf(dictionary[cedula], dictionary[passport]))
        Mask.insert(birthdate, getString(R.string.mask_birthdate))
        phone.isRequired = true

        // Length limits apply only when this boolean resource enables them.
        if (resources.getBoolean(R.bool.MIBEVEL_ENABLE_NAME_LIMIT)) {
            name.setMaxLength(30)
            lastname.setMaxLength(150)
        }

        genderOptions = gson.fromJson(configureGender, GenderOptions::class.java)

        val childCount = genderGroup.childCount
        genderOptions?.let {
            // The safe cast skips any child that is not a CheckBox.
            for (i in 0 until childCount) {

                val checkBox = genderGroup.getChildAt(i) as? CheckBox ?: continue

                // Tags and the configured default are compared as strings, so a box is checked
                // only when its tag text equals defaultGender's text exactly.
                if (checkBox.tag.toString() == genderOptions?.defaultGender.toString()) {
                    checkBox.isChecked = true
                }
            }
        }

        genderGroup.setOnCheckedChangeListener { _, _ ->
            errorTextRadioButton.gone()
        }
        // Any change, whether through the group or a single box, hides the gender error label
        // shown by isValid.
        listOf(checkedMale, checkedFemale, checkedOther).forEach { box ->
            box.setOnCheckedChangeListener { _, _ -> errorTextRadioButton.gone() }
        }

        // These are CheckBoxes inside a RadioGroup, so the group does not enforce a single choice.
        // Each click clears the other two boxes, and clicking a checked box leaves none checked.
        checkedFemale.setOnClickListener {
            checkedOther.isChecked = false
            checkedMale.isChecked = false
        }
        checkedMale.setOnClickListener {
            checkedOther.isChecked = false
            checkedFemale.isChecked = false
        }
        checkedOther.setOnClickListener {
            checkedFemale.isChecked = false
            checkedMale.isChecked = false
        }

        // The chosen item is compared against the display labels. Each branch sets the keyboard
        // type, empties the field and replaces the old mask watcher with one built from that
        // type's mask resource.
        documentSpinner.setOnItemClickListener { adapterView, _, position, _ ->
            if(adapterView.getItemAtPosition(position) == dictionary[cedula]){
                document.inputType = InputType.TYPE_CLASS_NUMBER
                document.text?.clear()
                document.removeTextChangedListener(textWatcher)
                val mask : String = context.getString(R.string.cedula_mask)
                textWatcher = Mask.create(mask,document)
                document.addTextChangedListener(textWatcher)
            }
            else if(adapterView.getItemAtPosition(position) == dictionary[passport]){
                document.inputType = InputType.TYPE_CLASS_TEXT
                document.removeTextChangedListener(textWatcher)
                document.text?.clear()
                val mask : String = context.getString(R.string.passport_mask)
                textWatcher = Mask.create(mask,document)
                document.addTextChangedListener(textWatcher)

            }
        }
        saveChanges.setOnClickListener {
            registerNewClient()
        }
    }

    override fun onResume() {
        super.onResume()
        // Initialized on every resume and disposed in onPause, so the external APIs stay active
        // only while the screen is in the foreground.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_register_client))
    }

    override fun onPause() {
        // Closes the soft keyboard, using the email field as its view.
        Methods.hideKeyboard(this, email)
        ExternalApis.dispose(this)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 93 is the request code used by startConfirmClientActivity. A confirmed registration
        // passes the confirmation screen's data to this activity's caller and closes registration.
        // Any other result falls through to the base class.
        if (requestCode == 93 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Replaces the whole filter array, so any filter already set on the field is dropped.
     */
    private fun EditText.setMaxLength(maxLength: Int) {
        this.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    private fun colorRadioButton() {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        // Checked boxes take the theme color and unchecked ones take the resource color; the list
        // is applied to each CheckBox child of the gender group.
        val colors = intArrayOf(mibevelTheme.mibevelColor.formattedColor, ContextCompat.getColor(context, R.color.selector_color_unchecked))
        val colorStateList = ColorStateList(states, colors)
        val childCount = genderGroup.childCount
        for (i in 0 until childCount) {
            (genderGroup.getChildAt(i) as? CheckBox)?.setTextColor(colorStateList)
        }
    }

    /**
     * Each validate call receives the result so far and returns the new one, so a single failure
     * makes the final result false.
     */
    private fun isValid(): Boolean {
        var isValid: Boolean

        isValid = documentSpinner.validate(R.string.error_selected_document)

        isValid = name.validate(
            { it.isNotEmpty() },
            isValid,
            R.string.error_name_not_informed
        )
        isValid = lastname.validate(
            { it.isNotEmpty() },
            isValid, R.string.error_lastname_not_informed
        )
        isValid = email.validate(
            arrayOf(
                { it.isNotEmpty() },
                { Patterns.EMAIL_ADDRESS.matcher(it).matches() }
            ), isValid,
            R.string.error_email_not_informed,
            R.string.error_invalid_email_format
        )

        // An empty birthdate is skipped only when the localized mask does not require one.
        // Otherwise the three checks run in order and each has its own message: empty, bad format,
        // future date.
        if (!FieldHelper.Utils.localizedMask.birthDate && birthdate.text.isEmpty()) {
            // birthdate is optional and empty: keep the current result
        }
        else {
            isValid = birthdate.validate(
                arrayOf(
                    { it.isNotEmpty() },
                    { DateFieldHelper.isValidDate(it) },
                    { DateFieldHelper.isValidBirthDate(it) }
                ), isValid,
                R.string.error_birthdate_not_informed,
                R.string.error_birthdate_format_wrong,
                R.string.error_birthdate_in_future
            )
        }

        isValid = phone.isValid(isValid)


        // The spinner label is mapped back to a code before the length check. For example,
        // "Cédula" gives "cedulaECU", which allows up to 13 characters, and "Pasaporte" allows up
        // to 9. These lengths include any characters added by the mask. A label missing from the
        // dictionary skips the length check.
        if(!document.text.isNullOrEmpty()){
            when(dictionary[documentSpinner.text.toString()]){
                cedula ->{
                    if(document.text.toString().length > 13){
                        isValid = false
                        document.error = context.getString(R.string.generic_invalid_field)
                    }
                }
                passport ->{
                    if(document.text.toString().length > 9){
                        isValid = false
                        document.error = context.getString(R.string.generic_invalid_field)
                    }

                }
            }
        }else{
            isValid = false
            document.error = context.getString(R.string.generic_error_hint)

        }


        // Company fields are checked only when the company option is selected.
        if (companyInformation.isCompanyChecked()) {

            isValid = companyInformation.foreignEnterpriseIsValid(isValid)
        }

        // When gender is required and no box is checked, the error label is shown and the result
        // becomes false.
        if (genderOptions != null && genderOptions!!.required) {

            val checksValue = getCheckBoxTag()


            if (checksValue == null) {
                errorTextRadioButton.visible()
            }
            isValid = isValid && checksValue != null
        }

        return isValid
    }

    /**
     * Returns the tag of the checked box, or null if none is checked. If several are checked, the
     * last one tested wins, so Other beats Male and Male beats Female.
     */
    private fun getCheckBoxTag(): String? {
        var value: String? = null

        if (checkedFemale.isChecked) {
            value = checkedFemale.tag.toString()
        }
        if (checkedMale.isChecked) {
            value = checkedMale.tag.toString()
        }
        if (checkedOther.isChecked) {
            value = checkedOther.tag.toString()
        }
        return value
    }

    private fun sendRegisterClient() {
        val registerBody = RegisterClientBody().apply {
            firstName = name.text.toString()
            lastName = lastname.text.toString()
            phone = this@RegisterClientForeignActivity.phone.rawValue
            gender = getCheckBoxTag()
            // The birthdate text is parsed as a date only and sent as ISO 8601.
            birthDate = DateFormatter.format(
                context, DateFormatter.parse(
                    birthdate.text.toString(),
                    DateFormatter.InputFormat.DATE_ONLY
                ),
                DateFormatter.Type.ISO8601
            )
            email = this@RegisterClientForeignActivity.email.text?.toString()
            document = this@RegisterClientForeignActivity.document.text?.toString()
            // Sends the internal code rather than the label, e.g. "Cédula" becomes "cedulaECU".
            documentType = documentSpinner.text?.toString()?.let{ dictionary[it]}
        }

        // Company data is added only when the company option is checked, matching the check in
        // isValid.
        if (companyInformation.isCompanyChecked())
            companyInformation.fillClientData(registerBody)

        // The loading dialog is dismissed in both callbacks, so success and error each close it.
        showLoadingDialog()
        ClientService.getInstance().registerNewClient(registerBody, object : ClientCallback.ClientReturn {

            override fun returnSuccess(result: ClientData) {
                dismissLoadingDialog()
                ExternalApis.sendRegisterSuccess(result)
                startConfirmClientActivity(result)
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    /**
     * Nothing is sent unless every check in isValid passes.
     */
    private fun registerNewClient() {
        if (isValid()) {
            sendRegisterClient()
        }
    }

    /**
     * Open so subclasses can choose another confirmation screen. The client travels as the JSON
     * extra "clientData", and request code 93 is the code onActivityResult waits for.
     */
    protected open fun startConfirmClientActivity(clientData: ClientData) {
        val myIntent = Intent(
            applicationContext,
            ConfirmClientActivity::class.java
        )
        myIntent.putJsonExtra("clientData", clientData)
        startActivityForResult(myIntent, 93)
    }
}
