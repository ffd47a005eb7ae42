/*
 * Edit-profile screen for a client whose document is a cedula or a passport. onCreate builds the
 * form and then calls presenter.init(); client data reaches the form through showClientData, which
 * fills the fields, attaches the document mask and marks the gender. A save click runs isValid, a
 * chain in which each check receives the result so far, and only a fully valid form reaches
 * sendUpdateClient and presenter.updateClient. onUpdateSuccess ends the screen with RESULT_OK. Two
 * pieces of state are shared across methods: textWatcher, the mask currently on the document
 * field, and genderOptions, parsed from store config, which decides whether a gender is required.
 */
package br.com.mibevel.client.presentation.edit

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.mibevel.base.R
import br.com.mibevel.base.utils.ClientProfileImageHelper
import br.com.mibevel.base.widget.CorporateProfileFieldsView
import br.com.mibevel.base.widget.MibevelSpinner
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.GenderOptions
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.helper.DateFieldHelper
import br.com.mibevel.utils.ui.helper.ImagePicker
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.widget.MibevelEditText

import com.google.gson.Gson

import java.io.File
import java.util.Locale

/**
 *
 * Class to be used for other countries
 *
 * @property presenter EditClientContract.Presenter Contract
 * @property imagePicker ImagePicker image picker activity and permissions
 * @see MibevelBaseActivity
 * @see EditClientContract.View
 */
class EditClientForeignActivity : MibevelBaseActivity(), EditClientContract.View {

    /**
     * dictionary maps in both directions between stored document-type codes and spinner labels:
     * dictionary["cedulaECU"] is "Cédula" and dictionary["Cédula"] is "cedulaECU". passport and
     * passaportLowCase hold the same string, so "Pasaporte" maps to itself. The same map is used
     * to show labels and to turn the selected label back into a code.
     */
    companion object {
        const val cedula = "cedulaECU"
        const val cedulaLowCase = "Cédula"
        const val passaportLowCase = "Pasaporte"
        const val passport = "Pasaporte"
        val dictionary = mapOf(
            cedula to cedulaLowCase,
            passport to passaportLowCase,
            cedulaLowCase to cedula,
            passaportLowCase to passport
        )
    }

    /**
     * The presenter is built with this activity as its view, so its callbacks (showClientData,
     * onUpdateSuccess, onUpdateImageSuccess, closeDueNotLogged) come back here.
     */
    protected var presenter: EditClientContract.Presenter = EditClientPresenter(this)
    private val imagePicker by lazy { ImagePicker(this) }
    private var genderOptions: GenderOptions? = null
    /**
     * Holds the mask watcher now on the document field, so it can be detached before a new mask is
     * attached; otherwise two masks would format the same text.
     */
    private var textWatcher: TextWatcher? = null

    protected val scrollView by lazy { findViewById<ScrollView>(R.id.register_client_scrollview) }
    protected val name by lazy { findViewById<EditText>(R.id.name) }
    protected val lastname by lazy { findViewById<EditText>(R.id.surname) }
    protected val document by lazy { findViewById<MibevelEditText>(R.id.document_number) }
    protected val birthdate by lazy { findViewById<EditText>(R.id.birthdate) }
    protected val email by lazy { findViewById<EditText>(R.id.email) }
    /**
     * phone is a FieldHelper phone wrapper rather than a plain EditText; the code reads and writes
     * rawValue and validates through its own isValid.
     */
    protected val phone by lazy {
        FieldHelper.Utils.getInstance(Locale("es-EC", "EC"))
            .forPhone(findViewById(R.id.phone))
    }
    protected val genderGroup by lazy { findViewById<RadioGroup>(R.id.gender) }
    protected val saveChanges by lazy { findViewById<Button>(R.id.save_changes_button) }
    protected val companyInformation by lazy { findViewById<CorporateProfileFieldsView>(R.id.register_client_company_information) }
    protected val profilePicture by lazy { findViewById<ImageView>(R.id.profile_header_image) }
    protected val changePictureOverlay by lazy { findViewById<View>(R.id.btn_change_picture) }
    private val documentSpinner by lazy { findViewById<MibevelSpinner>(R.id.client_document) }
    private val checkedMale by lazy { findViewById<CheckBox>(R.id.male_radio_button) }
    private val checkedFemale by lazy { findViewById<CheckBox>(R.id.female_radio_button) }
    private val checkedOther by lazy { findViewById<CheckBox>(R.id.other_radio_button) }

    /**
     * Raw JSON from store config, read lazily and parsed into genderOptions in onCreate.
     */
    private val configureGender by lazy {
        StoreConfig.getJson(
            ConfigurationEnum.showGenders
        )
    }
    private val errorTextRadioButton by lazy { findViewById<TextView>(R.id.error_radio_button) }

    private val gson = Gson()

    private val hasDocument: Boolean by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.hasDocument)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_client_document)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_edit_profile)
        colorRadioButton()

        // The spinner shows labels ("Cédula", "Pasaporte"), not codes; isValid and
        // sendUpdateClient map the chosen label back through dictionary.
        documentSpinner.setList(
            listOf(
                dictionary[cedula],
                dictionary[passport]
            )
        )

        // Email cannot be edited here, but isValid still checks it, so a stored malformed email
        // blocks saving.
        email.isEnabled = false
        val mask = getString(R.string.mask_birthdate)
        Mask.insert(birthdate, mask)

        phone.isRequired = true

        companyInformation.visible()
        companyInformation.setHintForeignEnterprise()
        companyInformation.isEditClientScreen()

        // Changing the document type switches the keyboard type, empties the field and replaces
        // the mask watcher. In the cedula branch the text is cleared while the old watcher is
        // still attached; in the passport branch the old watcher is removed before clearing.
        documentSpinner.setOnItemClickListener { parent, _, position, _ ->
            when {
                parent.getItemAtPosition(position) == dictionary[cedula] -> {
                    document.inputType = InputType.TYPE_CLASS_NUMBER
                    document.text?.clear()
                    document.removeTextChangedListener(textWatcher)
                    textWatcher = Mask.create(context.getString(R.string.cedula_mask), document)
                    document.addTextChangedListener(textWatcher)
                }
                parent.getItemAtPosition(position) == dictionary[passport] -> {
                    document.inputType = InputType.TYPE_CLASS_TEXT
                    document.removeTextChangedListener(textWatcher)
                    document.text?.clear()
                    textWatcher = Mask.create(context.getString(R.string.passport_mask), document)
                    document.addTextChangedListener(textWatcher)
                }
            }
        }

        saveChanges.setOnClickListener { onSaveClick() }

        profilePicture.setOnClickListener { }
        changePictureOverlay.setOnClickListener { }

        imagePicker.setCameraEnabled(false)
        imagePicker.setGalleryEnabled(false)
        imagePicker.setMultipleFile(false)
        // Only the first picked file is uploaded; a null or empty result is ignored.
        imagePicker.setOnImagePickResult {
            if (!it.isNullOrEmpty()) {
                onImagePickerResult(it.first())
            }
        }

        genderOptions = gson.fromJson(configureGender, GenderOptions::class.java)
        // The three checkboxes act as a single choice: clicking one unchecks the other two and
        // hides the gender error. Clicking the box that is already checked unchecks it and leaves
        // none selected.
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

        // init is called last, after masks, listeners and genderOptions are set, so anything the
        // presenter pushes back reaches a fully configured form.
        presenter.init()
    }

    override fun onResume() {
        super.onResume()
        // ExternalApis is initialised on resume and disposed on pause, so each visible period gets
        // one initialise/dispose pair and one screen report.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_edit_client))
    }

    override fun onPause() {
        ExternalApis.dispose(this)
        KeyboardHelper.hide(context, toolbar)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The image picker gets the result first; when it returns true the result is treated as
        // its own and is not passed to the superclass.
        if (imagePicker.handleActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (imagePicker.handlePermissionResult(requestCode, permissions, grantResults)) {
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun closeDueNotLogged() {
        finish()
    }

    override fun showClientData(client: ClientData) {
        showProfilePicture(client)
        name.setText(client.firstName)
        lastname.setText(client.lastName)
        email.setText(client.email)

        birthdate.setText(
            DateFormatter.format(
                context,
                client.birthDate ?: "",
                DateFormatter.Type.DATE_ONLY
            )
        )
        phone.rawValue = client.phone

        document.setText(client.document)
        // The label comes from dictionary; a documentType absent from the map gives null, and the
        // when below then attaches no mask.
        documentSpinner.setText(dictionary[client.documentType])

        // This repeats the mask setup of the spinner listener but does not clear the field, so the
        // document loaded just above is kept; the watcher is attached after that text is set.
        when (client.documentType) {
            cedula -> {
                document.inputType = InputType.TYPE_CLASS_NUMBER
                document.removeTextChangedListener(textWatcher)
                this.textWatcher =
                    Mask.create(context.getString(R.string.cedula_mask), document)
                document.addTextChangedListener(textWatcher)
            }
            passport -> {
                document.inputType = InputType.TYPE_CLASS_TEXT
                document.removeTextChangedListener(textWatcher)
                this.textWatcher =
                    Mask.create(context.getString(R.string.passport_mask), document)
                document.addTextChangedListener(textWatcher)
            }
        }
        // The first RadioButton is checked unconditionally, because either its tag matches or
        // nothing is checked yet. A later RadioButton whose tag matches replaces it. Example:
        // radios tagged [M, F] and gender "F": M is checked first, then F, and F stays. With no
        // match, the first radio stays checked.
        genderGroup.let {
            var hasCheckedGender = false
            (0 until it.childCount).forEach { selectedIndex ->
                (it.getChildAt(selectedIndex) as? RadioButton)?.let { radio ->
                    when {
                        radio.tag.toString() == client.gender -> {
                            it.check(radio.id)
                            hasCheckedGender = true
                        }
                        !hasCheckedGender -> {
                            it.check(radio.id)
                            hasCheckedGender = true
                        }
                    }
                }
            }
            (0 until it.childCount).forEach { selectedIndex ->
                (it.getChildAt(selectedIndex) as? CheckBox)?.let { checkBox ->
                    if (checkBox.tag.toString() == client.gender) {
                        checkBox.isChecked = true
                    }
                }
            }
        }

        // Corporate fields are filled only for corporate clients; for other clients the panel
        // stays visible with its hints and nothing is loaded into it.
        if (client.isCorporate()) {
            companyInformation.setVisibleFields()
            companyInformation.setCompanyInformation(client)
        }
    }

    override fun onUpdateSuccess(client: ClientData) {
        // RESULT_OK tells the calling screen that the profile was saved.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onUpdateImageSuccess(client: ClientData) {
        showProfilePicture(client)
    }

    /**
     * Colours the gender CheckBoxes with the theme colour when checked.
     */
    private fun colorRadioButton() {
        // Checked boxes take the theme colour and unchecked boxes take selector_color_unchecked;
        // only CheckBox children of genderGroup are coloured.
        val states = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ), intArrayOf(
                mibevelTheme.mibevelColor.getFormattedColor(),
                ContextCompat.getColor(context, R.color.selector_color_unchecked)
            )
        )

        (0 until genderGroup.childCount).forEach {
            (genderGroup.getChildAt(it) as? CheckBox)?.apply {
                setTextColor(states)
            }
        }
    }

    private fun showProfilePicture(clientData: ClientData) {
        ClientProfileImageHelper(
            profilePicture,
            clientData,
            R.drawable.person_image_empty
        ).apply {
            // The change-picture overlay is hidden every time the picture is shown, both on load
            // and after an image update.
            changePictureOverlay?.gone()
        }
    }

    // Validator
    private fun isValid(): Boolean {
        // Each validate call gets the previous result as its second argument, so the result builds
        // up through the chain, ending with the document and gender checks.
        val isDocumentTypeValid = documentSpinner.validate(R.string.error_selected_document)
        val isNameValid = name.validate(
            { it.isNotEmpty() },
            isDocumentTypeValid,
            R.string.error_name_not_informed
        )
        val isLastnameValid = lastname.validate(
            { it.isNotEmpty() },
            isNameValid,
            R.string.error_lastname_not_informed
        )
        // The predicates and error messages are matched by position: an empty field gets the "not
        // informed" error, and a non-empty one that fails the pattern gets the format error.
        val isEmailValid = email.validate(
            arrayOf<(CharSequence) -> Boolean>(
                {
                    it.isNotEmpty()
                },
                {
                    Patterns.EMAIL_ADDRESS.matcher(it).matches()
                }
            ),
            isLastnameValid,
            arrayOf(
                R.string.error_email_not_informed,
                R.string.error_invalid_email_format
            )
        )
        // An empty birthdate is accepted when the localized mask doesn't require it
        val isBirthdateValid =
            if (!FieldHelper.Utils.localizedMask.birthDate && birthdate.text.isEmpty()) {
                isEmailValid
            } else {
                // The three checks are matched by position to the three messages: empty,
                // unparsable date, and date in the future.
                birthdate.validate(
                    arrayOf<(CharSequence) -> Boolean>(
                        { it.isNotEmpty() },
                        { DateFieldHelper.isValidDate(it) },
                        { DateFieldHelper.isValidBirthDate(it) }
                    ),
                    isEmailValid,
                    arrayOf(
                        R.string.error_birthdate_not_informed,
                        R.string.error_birthdate_format_wrong,
                        R.string.error_birthdate_in_future
                    )
                )
            }
        return phone.isValid(isBirthdateValid)
            .let {
                // Company fields are checked only while the company option is ticked; otherwise
                // the earlier result passes through unchanged.
                if (companyInformation.isCompanyChecked()) {
                    companyInformation.foreignEnterpriseIsValid(it)
                } else {
                    it
                }
            }
            .let {
                // Length is counted on the text as shown, mask characters included. A cedula
                // longer than 13 or a passport longer than 9 fails, for example 14 characters
                // under cedula. An empty document always fails with the generic hint. A label not
                // found in dictionary falls to else and keeps the earlier result.
                if (document.text != null && document.text.toString().isNotEmpty()) {
                    when (dictionary[documentSpinner.text.toString()]) {
                        cedula -> {
                            if (document.text.toString().length > 13) {
                                document.error = context.getString(R.string.generic_invalid_field)
                                false
                            } else {
                                it
                            }
                        }
                        passport -> {
                            if (document.text.toString().length > 9) {
                                document.error = context.getString(R.string.generic_invalid_field)
                                false
                            } else {
                                it
                            }
                        }
                        else -> it
                    }
                } else {
                    document.error = context.getString(R.string.generic_error_hint)
                    false
                }
            }
            .let {
                // Gender is required only when the parsed options say required == true; a null
                // genderOptions counts as not required. When required and none is checked, the
                // error text is shown and the result is false whatever came before.
                if (genderOptions?.required == true) {
                    val genderOptionIsChecked = getCheckBoxTag()
                    if (genderOptionIsChecked == null) {
                        errorTextRadioButton.visible()
                    }
                    genderOptionIsChecked != null && it
                } else {
                    it
                }
            }
    }

    /**
     * Returns the tag of the checked box, or null if none is checked. If several were checked, the
     * priority is other, then male, then female.
     */
    private fun getCheckBoxTag(): String? {
        val genderValue = if (checkedFemale.isChecked) {
            checkedFemale.tag.toString()
        } else {
            null
        }

        val genderValue2 = if (checkedMale.isChecked) {
            checkedMale.tag.toString()
        } else
            genderValue

        return if (checkedOther.isChecked) {
            checkedOther.tag.toString()
        } else {
            genderValue2
        }
    }

    // Actions
    private fun onSaveClick() {
        if (isValid()) {
            sendUpdateClient()
        }
    }

    /**
     * The birthdate is parsed from the display format and sent as ISO8601. The document type is
     * sent as its code through dictionary, a null phone rawValue is sent as an empty string, and
     * the four company values are null unless the company option is ticked.
     */
    private fun sendUpdateClient() {
        KeyboardHelper.hide(context, toolbar)
        presenter.updateClient(
            name.text.toString(),
            lastname.text.toString(),
            DateFormatter.format(
                context,
                DateFormatter.parse(
                    birthdate.text.toString(),
                    DateFormatter.InputFormat.DATE_ONLY
                ),
                DateFormatter.Type.ISO8601
            ),
            phone.rawValue ?: "",
            document.text.toString(),
            dictionary[documentSpinner.text.toString()],
            getCheckBoxTag(),
            if (companyInformation.isCompanyChecked()) companyInformation.getCompanyDocument() else null,
            if (companyInformation.isCompanyChecked()) companyInformation.getCompanyRealName() else null,
            if (companyInformation.isCompanyChecked()) companyInformation.getCompanyTradeMarkName() else null,
            if (companyInformation.isCompanyChecked()) companyInformation.getCompanyStateInscription() else null
        )
    }

    private fun onImagePickerResult(file: File) {
        // The upload goes through the presenter; on success onUpdateImageSuccess redraws the
        // picture.
        presenter.updateClientImage(file)
    }
}
