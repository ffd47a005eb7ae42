/*
 * Lets the signed-in client view and edit their profile, with a presenter that loads and saves the
 * data. onCreate sets up the form from StoreConfig flags (document, company information, gender
 * options), wires the listeners, and then calls presenter.init(), which answers through
 * showClientData or closeDueNotLogged. Saving runs isValid, which passes one running Boolean
 * through every field check; only when all pass does sendUpdateClient hand the values to
 * presenter.updateClient, and onUpdateSuccess then returns RESULT_OK. A picked image goes to
 * presenter.updateClientImage, and onUpdateImageSuccess redraws the picture.
 */
package br.com.mibevel.client.presentation.edit

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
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
import com.google.gson.Gson
import java.io.File

open class EditClientActivity : MibevelBaseActivity(), EditClientContract.View {
    private var genderOptions: GenderOptions? = null
    /**
     * Built with this view at construction; because it is a protected var, a subclass can swap it,
     * but only before onCreate reaches presenter.init().
     */
    protected var presenter: EditClientContract.Presenter = EditClientPresenter(this)
    private val imagePicker: ImagePicker by lazy { ImagePicker(this) }

    /**
     * Every view below is looked up lazily and the first lookup is cached, so none may be touched
     * before setContentView in onCreate, or a null would be kept.
     */
    protected val scrollView by lazy { findViewById<ScrollView>(R.id.register_client_scrollview) }
    protected val name by lazy { findViewById<EditText>(R.id.name) }
    protected val lastname by lazy { findViewById<EditText>(R.id.surname) }
    /**
     * document and phone are FieldHelper wrappers, not bare EditTexts; they carry rawValue,
     * isRequired and their own isValid, and the EditText sits under editText.
     */
    protected val document by lazy { FieldHelper.Utils.getInstance().forDocument(findViewById<EditText>(R.id.document)) }
    protected val birthdate by lazy { findViewById<EditText>(R.id.birthdate) }
    protected val email by lazy { findViewById<EditText>(R.id.email) }
    protected val phone by lazy { FieldHelper.Utils.getInstance().forPhone(findViewById<EditText>(R.id.phone)) }
    protected val genderGroup by lazy { findViewById<RadioGroup>(R.id.gender) }
    protected val saveChanges by lazy { findViewById<Button>(R.id.save_changes_button) }
    protected val companyInformation by lazy { findViewById<CorporateProfileFieldsView>(R.id.register_client_company_information) }
    protected val profilePicture by lazy { findViewById<ImageView>(R.id.profile_header_image) }
    protected val changePictureOverlay by lazy { findViewById<View>(R.id.btn_change_picture) }
    /**
     * The gender choices are CheckBoxes, which a RadioGroup does not make exclusive, so the click
     * listeners in onCreate keep at most one checked.
     */
    private val checkedMale by lazy { findViewById<CheckBox>(R.id.male_radio_button) }
    private val checkedFemale by lazy { findViewById<CheckBox>(R.id.female_radio_button) }
    private val checkedOther by lazy { findViewById<CheckBox>(R.id.other_radio_button) }
    /**
     * Raw JSON from the store configuration; onCreate parses it into genderOptions, and only its
     * required flag is read here.
     */
    private val configureGender by lazy { StoreConfig.getJson(ConfigurationEnum.showGenders) }
    private val errorTextRadioButton by lazy { findViewById<TextView>(R.id.error_radio_button) }

    private val gson = Gson()
    private val hasDocument by lazy { StoreConfig.getBoolean(ConfigurationEnum.hasDocument) }
    private val hasCompanyInformation by lazy { StoreConfig.getBoolean(ConfigurationEnum.hasCompanyInfoOnProfile) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_client)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_edit_profile)

        // Needs the layout inflated, since it walks the children of genderGroup.
        colorRadioButton()

        // The email is shown but cannot be edited, yet isValid still checks it as non-empty and
        // well formed.
        email.isEnabled = false

        if (!hasDocument) {
            document.editText.gone()

            //Se não tiver documento não tem "próximo campo" então deve pular direto pro email.
            lastname.nextFocusDownId = R.id.email
        } else {
            document.editText.visible()
        }

        // Whether a document is required is set apart from hasDocument, but isValid only looks at
        // it when hasDocument is true.
        document.isRequired = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)

        Mask.insert(birthdate, this.getString(R.string.mask_birthdate))

        phone.isRequired = true

        if (hasCompanyInformation) {
            companyInformation.visible()
        } else {
            companyInformation.gone()
        }

        saveChanges.setOnClickListener {
            onSaveClick()
        }

        profilePicture.setOnClickListener {
        }

        changePictureOverlay.setOnClickListener {
        }

        // With camera and gallery off and single-file mode, only the first file of a non-empty
        // result is used; a null or empty list is ignored.
        imagePicker.apply {
            setCameraEnabled(false)
            setGalleryEnabled(false)
            setMultipleFile(false)
            setOnImagePickResult { images ->
                if (!images.isNullOrEmpty()) {
                    onImagePickerResult(images[0])
                }
            }
        }

        // Gson returns null for a null string, so with no configuration genderOptions stays null
        // and the gender check in isValid is skipped.
        genderOptions = gson.fromJson(configureGender, GenderOptions::class.java)

        // Each listener clears the other two boxes and hides the gender error; clicking a checked
        // box unchecks it, so having no choice is still possible.
        checkedFemale.setOnClickListener {
            errorTextRadioButton.gone()
            checkedMale.isChecked = false
            checkedOther.isChecked = false
        }

        checkedMale.setOnClickListener {
            errorTextRadioButton.gone()
            checkedFemale.isChecked = false
            checkedOther.isChecked = false
        }

        checkedOther.setOnClickListener {
            errorTextRadioButton.gone()
            checkedFemale.isChecked = false
            checkedMale.isChecked = false
        }

        // Called last, so the fields, listeners and genderOptions are ready before the presenter
        // calls back with showClientData.
        presenter.init()
    }

    override fun onResume() {
        super.onResume()
        // Initialized on every resume and disposed on every pause, so the screen name is sent each
        // time the screen comes back to the front.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_edit_client))
    }

    override fun onPause() {
        ExternalApis.dispose(this)
        KeyboardHelper.hide(context, toolbar)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The image picker gets the first chance at the result; true means it handled it and the
        // superclass is skipped.
        if (imagePicker.handleActivityResult(requestCode, resultCode, data)) {
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (imagePicker.handlePermissionResult(requestCode, permissions, grantResults)) {
            return
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Finishes without setting a result, so the caller sees the default cancel, unlike
     * onUpdateSuccess.
     */
    override fun closeDueNotLogged() {
        finish()
    }

    override fun showClientData(client: ClientData) {
        showProfilePicture(client)

        name.setText(client.firstName)
        lastname.setText(client.lastName)
        email.setText(client.email)
        // A null birth date becomes an empty string before it is formatted for display.
        birthdate.setText(DateFormatter.format(context, client.birthDate.orEmpty(), DateFormatter.Type.DATE_ONLY))
        phone.rawValue = client.phone
        document.rawValue = client.document

        companyInformation.setCompanyInformation(client)
        // Checks the box whose tag text equals client.gender; a gender that matches no tag leaves
        // every box unchecked.
        for (i in 0 until genderGroup.childCount) {
            val checkBox = genderGroup.getChildAt(i) as? CheckBox
            if (checkBox != null && checkBox.tag.toString() == client.gender) {
                checkBox.isChecked = true
            }
        }
    }

    override fun onUpdateSuccess(client: ClientData) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onUpdateImageSuccess(client: ClientData) {
        showProfilePicture(client)
    }

    private fun colorRadioButton() {
        // ColorStateList uses the first state that matches, so checked, with the theme color,
        // comes before not-checked, with the unchecked resource color.
        val colorStates = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked))

        val colors = intArrayOf(
                mibevelTheme.mibevelColor.formattedColor,
                ContextCompat.getColor(context, R.color.selector_color_unchecked))

        val radioButtonColorStateList = ColorStateList(colorStates, colors)

        val childCount = genderGroup.childCount
        // The gender CheckBoxes get the checked and unchecked colors. Other children are left
        // unchanged.
        for (i in 0 until childCount) {
            (genderGroup.getChildAt(i) as? CheckBox)?.setTextColor(radioButtonColorStateList)
        }
    }

    private fun showProfilePicture(clientData: ClientData) {
        ClientProfileImageHelper(profilePicture, clientData, R.drawable.person_image_empty).apply {
            // The change-picture overlay is hidden each time a picture is shown, on first load and
            // after an image update.
            changePictureOverlay?.gone()
        }
    }

    private fun isValid(): Boolean {
        // The result runs through every call: each validate gets the result so far and its return
        // value replaces it, starting from true for the name.
        var isValid = name.validate({ it: CharSequence -> it.isNotEmpty() }, true, R.string.error_name_not_informed)
        isValid = lastname.validate({ it: CharSequence -> it.isNotEmpty() }, isValid, R.string.error_lastname_not_informed)
        // The two checks, non-empty and email pattern, pair by position with the two error
        // strings.
        isValid = email.validate(arrayOf<(CharSequence) -> Boolean>({ it.isNotEmpty() }, { Patterns.EMAIL_ADDRESS.matcher(it).matches() }), isValid, arrayOf(R.string.error_email_not_informed, R.string.error_invalid_email_format))

        // The birth date is checked only when the localized mask demands it or something was
        // typed; for example, with the flag false and an empty field, the earlier result is kept
        // as is.
        isValid = if (FieldHelper.Utils.localizedMask.birthDate || birthdate.text.isNotEmpty()) {
            birthdate.validate(arrayOf<(CharSequence) -> Boolean>({ it.isNotEmpty() },
                    { DateFieldHelper.isValidDate(it) },
                    { DateFieldHelper.isValidBirthDate(it) }),
                    isValid, arrayOf(R.string.error_birthdate_not_informed, R.string.error_birthdate_format_wrong, R.string.error_birthdate_in_future))
        } else {
            isValid
        }

        isValid = phone.isValid(isValid)

        // The document is checked only when the field is shown; if it is also required, the raw
        // EditText must not be empty.
        if (hasDocument) {
            isValid = document.isValid(isValid)

            if(document.isRequired){
                isValid = document.editText.validate({ it: CharSequence -> it.isNotEmpty() }, isValid, R.string.error_document_not_informed)
            }
        }

        if (hasCompanyInformation) {
            isValid = companyInformation.isValid(isValid)
        }

        // Only a required == true flag enforces a choice; when none is checked, the error text is
        // shown and the result becomes false.
        if (genderOptions?.required == true) {
            val checkTag = getCheckBoxTag()

            if (checkTag == null) errorTextRadioButton.visible()

            isValid = checkTag != null && isValid
        }

        return isValid
    }

    /**
     * Checks female, male, then other, so the last checked box wins; returns null when none is
     * checked.
     */
    private fun getCheckBoxTag(): String? {
        var genderCheckedTag: String? = null

        if (checkedFemale.isChecked)
            genderCheckedTag = checkedFemale.tag.toString()

        if (checkedMale.isChecked)
            genderCheckedTag = checkedMale.tag.toString()

        if (checkedOther.isChecked)
            genderCheckedTag = checkedOther.tag.toString()

        return genderCheckedTag
    }

    private fun onSaveClick() {
        if (isValid()) {
            sendUpdateClient()
        }
    }

    private fun sendUpdateClient() {
        KeyboardHelper.hide(context, toolbar)

        // Company fields are sent only when the feature is on and the company option is checked in
        // the view; otherwise each one goes as null.
        val shouldRegisterCompanyInfo = hasCompanyInformation && companyInformation.isCompanyChecked()

        // The birth date is parsed from the display format and sent as ISO 8601, a null phone
        // becomes an empty string, and documentType is always null.
        presenter.updateClient(
                name = name.text.toString(),
                lastName = lastname.text.toString(),
                birthDate = DateFormatter.format(context, DateFormatter.parse(birthdate.text.toString(), DateFormatter.InputFormat.DATE_ONLY),
                        DateFormatter.Type.ISO8601),
                phone = phone.rawValue ?: "",
                document = if (hasDocument) document.rawValue else null,
                documentType = null,
                gender = getCheckBoxTag(),
                companyDocument = if (shouldRegisterCompanyInfo) companyInformation.getCompanyDocument() else null,
                companyRealName = if (shouldRegisterCompanyInfo) companyInformation.getCompanyRealName() else null,
                companyTradeMarkName = if (shouldRegisterCompanyInfo) companyInformation.getCompanyTradeMarkName() else null,
                companyStateInscription = if (shouldRegisterCompanyInfo) companyInformation.getCompanyStateInscription() else null
        )
    }

    /**
     * Only forwards the file; the new picture arrives later through onUpdateImageSuccess.
     */
    private fun onImagePickerResult(file: File) {
        presenter.updateClientImage(file)
    }
}
