/*
 * Collects a checkout customer's email, name, last name, a document chosen as cédula or passport,
 * a phone and optional company data. onCreateView binds the views, wires listeners and calls
 * presenter.init(); the presenter then drives the screen through the CheckoutProfileContract.View
 * callbacks: login placeholder, email suggestions, client fields and terms checkboxes. While the
 * client fields are hidden, Next only submits the email. Once they are shown, Next validates them,
 * stores the checkbox answers through CartService when terms are displayed, and then hands
 * createClientData() to presenter.onNextClick. The companion dictionary converts document type
 * codes to spinner labels and back.
 */
package br.com.mibevel.checkout.presentation.profile

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.CorporateProfileFieldsView
import br.com.mibevel.base.widget.MibevelSpinner
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.checkout.model.CheckoutViewModel
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MessageCheckout
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.viewmodel.CheckoutTerms
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.presentation.AccessTermsActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.setLayoutHint
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.widget.MibevelEditText
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

import com.google.gson.Gson
import com.google.gson.JsonElement

import java.util.Locale

open class CheckoutProfileForeignFragment : CheckoutBaseFragment(), CheckoutProfileContract.View {

    private lateinit var allFieldsLayout: View
    private lateinit var clientFieldsLayout: LinearLayout
    private lateinit var requireLoginPlaceHolder: MibevelPlaceHolder

    private lateinit var email: AutoCompleteTextView

    private lateinit var name: EditText
    private lateinit var lastname: EditText
    private lateinit var document: MibevelEditText
    /**
     * Nullable because the layout may lack it; isValidFields then treats the document type as
     * valid through the ?: true fallback.
     */
    private var documentSpinner: MibevelSpinner? = null
    private lateinit var phone: FieldHelper
    private lateinit var nextButton: View

    private lateinit var checkboxSaveData: CheckBox
    private lateinit var checkboxNews: CheckBox
    private lateinit var checkboxTerms: CheckBox
    private lateinit var txtUseTerm: TextView
    private lateinit var txtReadMore: TextView

    /**
     * Every access is null-safe, so a layout without the company block just skips the company
     * steps.
     */
    private var companyInformation: CorporateProfileFieldsView? = null
    /**
     * setClientFieldsEnabled reads these views only when enabled is true, so they must be assigned
     * before that flag is set.
     */
    private val corporate = CorporateFields()

    private var checkoutTermsViewModel: CheckoutViewModel? = null
    /**
     * Set only by showCheckoutTerms for a logged user with terms config; when true, Next stores
     * the checkbox answers before moving on.
     */
    private var thereIsCheckBox: Boolean = false
    /**
     * True once the config lists a "terms" checkbox, which makes ticking that checkbox mandatory
     * in isValidFields.
     */
    private var containsTerm: Boolean = false

    /**
     * Built on first use, which is no later than presenter.init() at the end of onCreateView;
     * subclasses can swap the presenter through createPresenter.
     */
    private val presenter: CheckoutProfileContract.Presenter by lazy {
        createPresenter()
    }

    /**
     * Keeps the document mask currently attached, so it can be removed before a new one is added
     * and two masks never format the field at once.
     */
    private var textWatcher: TextWatcher? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_checkout_document_profile, container, false)

        allFieldsLayout = view.findViewById(R.id.checkout_profile_fields_container)
        requireLoginPlaceHolder = view.findViewById(R.id.checkout_profile_require_login_place_holder)

        email = view.findViewById(R.id.email_personal_info)

        clientFieldsLayout = view.findViewById(R.id.full_form_personal_info)
        name = view.findViewById(R.id.name_personal_info)
        lastname = view.findViewById(R.id.lastname_personal_info)
        document = view.findViewById(R.id.document_number)
        phone = FieldHelper.Utils.getInstance(Locale("es-EC", "EC")).forPhone(view.findViewById(R.id.phone_personal_info))
        nextButton = view.findViewById(R.id.checkout_profile_next)

        checkboxSaveData = view.findViewById(R.id.checkout_savedata)
        checkboxNews = view.findViewById(R.id.checkout_new)
        checkboxTerms = view.findViewById(R.id.checkout_terms)

        txtUseTerm = view.findViewById(R.id.txt_redirect_to_termo_uso)
        txtReadMore = view.findViewById(R.id.txt_read_more)
        documentSpinner = view.findViewById(R.id.client_document)

        companyInformation = view.findViewById(R.id.register_client_company_information)

        // No CheckoutTerms config gives no view model, and no terms are shown.
        checkoutTermsViewModel = Gson().fromJson(StoreConfig.getJson(ConfigurationEnum.CheckoutTerms), CheckoutViewModel::class.java)

        // The company block is shown here unconditionally, since setCompanyFieldsVisibility
        // ignores the presenter's choice.
        companyInformation?.visible()
        companyInformation?.setHintForeignEnterprise()

        // Shows labels, not codes: dictionary[cedula] is "Cédula" and dictionary[passport] is
        // "Pasaporte".
        val listOfDocuments = listOf(dictionary[cedula], dictionary[passport])
        documentSpinner?.setList(listOfDocuments)

        txtUseTerm.setOnClickListener {
            openAccessTerms()
        }

        nextButton.setOnClickListener {
            onClickNext()
        }

        requireLoginPlaceHolder.setButtonOnClickListener {
            onClickLogin()
        }

        // An empty or missing placeholder keeps the layout's own hint.
        StoreConfig.getString(ConfigurationEnum.UserEmailPlaceholder)?.let { placeholder ->
            if (placeholder.isNotEmpty()) {
                email.setLayoutHint(placeholder)
            }
        }

        // Returning false leaves the action unconsumed, so the keyboard's default Done behaviour
        // still runs after the email is submitted.
        email.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                presenter.changeEmail(email.text.toString())
            }

            false
        }

        // Losing focus submits the email, except when the view is detached or the presenter has
        // disabled the field; gaining focus opens the suggestion list.
        email.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && v.isAttachedToWindow && v.isEnabled) {
                presenter.changeEmail(email.text.toString())
            } else if (hasFocus) {
                if (email.isPopupShowing.not()) {
                    email.showDropDown()
                }
            }
        }

        // Choosing a suggestion submits it at once, without waiting for focus loss.
        email.setOnItemClickListener { _, _, _, _ ->
            KeyboardHelper.hide(context, email)
            ExternalApis.sendAutocompleteClickForEmail(email.text.toString())
            presenter.changeEmail(email.text.toString())
        }

        // Changing the type empties the field and swaps the mask. For example, picking "Cédula"
        // makes the input numeric and applies cedula_mask.
        documentSpinner?.setOnItemClickListener { parent, view, position, id ->
            if (parent.getItemAtPosition(position) == dictionary[cedula]) {
                document.inputType = InputType.TYPE_CLASS_NUMBER
                document.text?.clear()
                document.removeTextChangedListener(textWatcher)
                textWatcher = Mask.create(view.context.getString(R.string.cedula_mask), document)
                document.addTextChangedListener(textWatcher)
            } else if (parent.getItemAtPosition(position) == dictionary[passport]) {
                document.inputType = InputType.TYPE_CLASS_TEXT
                document.removeTextChangedListener(textWatcher)
                document.text?.clear()
                textWatcher = Mask.create(view.context.getString(R.string.passport_mask), document)
                document.addTextChangedListener(textWatcher)
            }
        }

        // The phone is validated as required, but no required marker is drawn.
        phone.isRequired = true
        phone.hideRequiredMark = true

        // Runs last because the presenter calls back into views and listeners that must already be
        // bound.
        presenter.init()

        return view
    }

    override fun onResume() {
        super.onResume()

        // Paired with dispose in onPause, so the external APIs are live only while the screen is
        // resumed.
        context?.let { ExternalApis.initialize(it) }
        activity?.let {
            ExternalApis.sendScreen(it, getString(R.string.screen_name_checkout_profile))
        }
    }

    override fun onPause() {
        KeyboardHelper.hide(context, email)
        context?.let { ExternalApis.dispose(it) }
        super.onPause()
    }

    /**
     * Any return from the login redirect re-runs init whatever the resultCode, so the screen
     * redraws from the presenter's current state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_LOGIN) {
            presenter.init()
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun goToNextStep() {
        doWhenHaveContext {
            ExternalApis.sendChangeCheckoutStep(getString(R.string.label_next))
        }
        super.goToNextStep()
    }

    override fun closeDueToUnexpectedState() {
        showError(MibevelError())
        activity?.finish()
    }

    /**
     * The login placeholder and the form with its Next button are mutually exclusive.
     */
    override fun setLoginPlaceHolderVisibility(visible: Boolean) {
        if (visible) {
            requireLoginPlaceHolder.visible()
            allFieldsLayout.gone()
            nextButton.gone()
        } else {
            requireLoginPlaceHolder.gone()
            allFieldsLayout.visible()
            nextButton.visible()
        }
    }

    override fun showEmail(email: String) {
        this.email.setText(email)
    }

    override fun setEmailEnabled(enabled: Boolean) {
        email.isEnabled = enabled
    }

    /**
     * Deliberately ignored; the company block's visibility is fixed in onCreateView.
     */
    override fun setCompanyFieldsVisibility(visible: Boolean) = Unit

    /**
     * The click-to-open listener is added only for a non-empty list, but the adapter is always
     * replaced, so an empty list clears old suggestions.
     */
    override fun showEmailOptions(emails: List<String>) {
        if (emails.isNotEmpty()) {
            email.setOnClickListener {
                if (!email.isPopupShowing) {
                    email.showDropDown()
                }
            }
        }

        email.setAdapter(ArrayAdapter<String>(requireContext(), R.layout.adapter_single_line, emails))
    }

    override fun showRequiredEmailError() {
        email.error = getString(R.string.error_email_not_informed)
    }

    override fun showInvalidEmailError() {
        email.error = getString(R.string.invalid_email)
    }

    override fun setClientFieldsVisibility(visible: Boolean) {
        if (visible) {
            clientFieldsLayout.visible()
        } else {
            clientFieldsLayout.gone()
        }
    }

    override fun setClientFieldsEnabled(enabled: Boolean) {
        name.isEnabled = enabled
        lastname.isEnabled = enabled
        phone.editText.isEnabled = enabled

        if (corporate.enabled) {
            corporate.run {
                check.isEnabled = enabled
                document.editText.isEnabled = enabled
                realName.isEnabled = enabled
                tradeMarkName.isEnabled = enabled
                stateInscription.isEnabled = enabled
                stateInscriptionCheck.isEnabled = enabled
            }
        }
    }

    /**
     * A null client empties the text fields. The stored type code becomes its label, so
     * "cedulaECU" shows as "Cédula".
     */
    override fun showClientData(client: ClientData?) {
        name.setText(client?.firstName)
        lastname.setText(client?.lastName)
        documentSpinner?.setText(dictionary[client?.documentType])
        document.setText(client?.document)
        phone.rawValue = client?.phone

        if (client?.isCorporate == true) {
            companyInformation?.setVisibleFields()
            companyInformation?.setCompanyInformation(client)
        }
    }

    /**
     * Terms appear only when the user is logged in and the CheckoutTerms config was parsed.
     */
    override fun showCheckoutTerms(isLogged: Boolean) {
        if (isLogged) {
            checkoutTermsViewModel?.let {
                thereIsCheckBox = true
                showsCheckoutCheckBox(it)
            }
        }
    }

    protected open fun createPresenter(): CheckoutProfileContract.Presenter = CheckoutProfilePresenter(this)

    protected open fun createClientData(): ClientData {
        val clientData = ClientData()
        clientData.email = email.text.toString()
        clientData.firstName = name.text.toString()
        clientData.lastName = lastname.text.toString()
        clientData.document = document.text?.toString()
        // Converts the spinner label back to a code, so "Cédula" becomes "cedulaECU"; a label
        // missing from the dictionary gives null.
        clientData.documentType = dictionary[documentSpinner?.text?.toString()]

        // Re-applies the mask for the chosen type, replacing the previous watcher; an unknown type
        // leaves the current mask in place.
        when {
            clientData.documentType == cedula -> {
                document.inputType = InputType.TYPE_CLASS_NUMBER
                document.removeTextChangedListener(textWatcher)
                textWatcher = Mask.create(context?.getString(R.string.cedula_mask) ?: "", document)
                document.addTextChangedListener(textWatcher)
            }
            clientData.documentType == passport -> {
                document.inputType = InputType.TYPE_CLASS_TEXT
                document.removeTextChangedListener(textWatcher)
                textWatcher = Mask.create(context?.getString(R.string.passport_mask) ?: "", document)
                document.addTextChangedListener(textWatcher)
            }
        }

        clientData.phone = phone.rawValue

        // Company data is copied only while the company checkbox is ticked.
        if (companyInformation?.isCompanyChecked() == true) {
            companyInformation?.fillClientData(clientData)
        }

        return clientData
    }

    /** Validate all fields by type
     **/
    private fun isValidFields(): Boolean {
        // Each later check receives this running result, so one failure keeps it false while every
        // field still gets checked and shows its own error.
        var isValid = documentSpinner?.validate(R.string.error_selected_document) ?: true
        if (containsTerm) {
            if (!checkboxTerms.isChecked) {
                checkboxTerms.error = getString(R.string.error_mandatory_field)
                isValid = false
            }
        }

        if (name.isEnabled) {
            isValid = name.validate({ it.isNotEmpty() }, isValid, R.string.error_name_not_informed)
        }
        if (lastname.isEnabled) {
            isValid = lastname.validate({ it.isNotEmpty() }, isValid, R.string.error_lastname_not_informed)
        }
        if (phone.editText.isEnabled) {
            isValid = phone.isValid(isValid)
        }
        // Limits depend on the label shown in the spinner: a cédula over 13 characters or a
        // passport over 9 fails, and an empty document always fails.
        if (document.text?.toString().isNullOrEmpty().not()) {
            val selectedItem = documentSpinner?.text.toString()

            when {
                selectedItem == dictionary[cedula] -> {
                    if (document.text.toString().length > 13) {
                        document.error = context?.getString(R.string.generic_invalid_field)
                        isValid = false
                    }
                }
                selectedItem == dictionary[passport] -> {
                    if (document.text.toString().length > 9) {
                        document.error = context?.getString(R.string.generic_invalid_field)
                        isValid = false
                    }
                }
            }
        } else {
            document.error = context?.getString(R.string.generic_error_hint)
            isValid = false
        }

        if (companyInformation?.isCompanyChecked() == true) {
            // Only the enterprise-specific check runs here, and it receives the running result
            // like the other fields.
            isValid = companyInformation?.foreignEnterpriseIsValid(isValid) ?: true
        }

        return isValid
    }

    private fun onClickNext() {
        // Before the client fields appear, Next only resubmits the email so the presenter can
        // decide what to show.
        if (clientFieldsLayout.isVisible().not()) {
            presenter.changeEmail(email.text.toString())
            return
        }

        // Runs only after the terms are stored; on error the error is shown and the user stays on
        // this step.
        val ctr: CartCallback.CheckoutTermsReturn = object : CartCallback.CheckoutTermsReturn {
            override fun returnSuccess(result: MessageCheckout) {
                ExternalApis.sendChangeCheckoutStep(STEPCHECKOUT)
                presenter.onNextClick(createClientData())
            }

            override fun returnError(error: MibevelError) {
                showError(error)
            }
        }

        if (isValidFields()) {
            if (thereIsCheckBox) {
                sendCheckoutTerms(ctr)
            } else {
                ExternalApis.sendChangeCheckoutStep(STEPCHECKOUT)
                presenter.onNextClick(createClientData())
            }
        }
    }

    /**
     * Each flag is "True" when its box is ticked and empty otherwise; the typed document, name,
     * last name and email are sent with them.
     */
    private fun sendCheckoutTerms(ctr: CartCallback.CheckoutTermsReturn) {
        var save = ""
        var news = ""
        var terms = ""

        if (checkboxSaveData.isChecked) {
            save = "True"
        }

        if (checkboxNews.isChecked) {
            news = "True"
        }

        if (checkboxTerms.isChecked) {
            terms = "True"
        }
        CartService.getInstance().addCheckout(CheckoutTerms(save, news, terms, document.text?.toString()
                ?: "", name.text.toString(), lastname.text.toString(), email.text.toString()), ctr)
    }

    private fun onClickLogin() {
        // REQUEST_LOGIN is how onActivityResult recognises the return from login.
        RedirectController.redirect(requireActivity(), ModuleName.LOGIN, REQUEST_LOGIN, null)
    }

    private fun openAccessTerms() {
        val intent = Intent(context, AccessTermsActivity::class.java)
        intent.putExtra(CHECKOUT_SCREEN, true)
        startActivity(intent)
    }

    /**
     * Only checkboxes named "terms", "news" and "savedata" are shown, each with the title from
     * config; other names are ignored.
     */
    private fun showsCheckoutCheckBox(checkoutTermsViewModel: CheckoutViewModel) {
        txtUseTerm.visibility = View.VISIBLE
        txtReadMore.visibility = View.VISIBLE

        for (checkbox in checkoutTermsViewModel.checkbox) {

            when (checkbox.name) {
                "terms" -> {
                    containsTerm = true
                    checkboxTerms.text = (checkbox.title)
                    checkboxTerms.visibility = View.VISIBLE
                }
                "news" -> {
                    checkboxNews.text = (checkbox.title)
                    checkboxNews.visibility = View.VISIBLE
                }
                "savedata" -> {
                    checkboxSaveData.text = (checkbox.title)
                    checkboxSaveData.visibility = View.VISIBLE
                }
            }
        }
    }

    companion object {
        private const val REQUEST_LOGIN = 4326
        private const val STEPCHECKOUT = "checkout_client"

        private const val CHECKOUT_SCREEN = "checkout"
        private const val cedula = "cedulaECU"
        const val cedulaLowCase = "Cédula"

        private const val passport = "Pasaporte"
        const val passaportLowCase = "Pasaporte"

        /**
         * Maps in both directions, so codes map to labels and labels back to codes. "Pasaporte"
         * serves as both code and label, so it maps to itself.
         */
        val dictionary = mapOf(
                cedula to cedulaLowCase, passport to passaportLowCase,
                cedulaLowCase to cedula, passaportLowCase to passport)

        fun newInstance() = CheckoutProfileForeignFragment()
    }

}
