/*
 * Collects the buyer's e-mail, personal data and, optionally, company data as one checkout step,
 * and hands the result to a presenter. onCreateView binds the views, wires the listeners and then
 * calls presenter.init(). The presenter then drives the screen through the contract methods: the
 * login placeholder, the e-mail suggestions, the visibility of the client and company fields, and
 * the terms. Pressing Next either submits the e-mail alone or validates the form, posts the terms
 * choices through CartService if terms are shown, and then passes a ClientData built from the
 * fields to presenter.onNextClick. The company views live in the corporate holder and exist only
 * after setCompanyFieldsVisibility(true), so every use of them first checks corporate.enabled.
 */
package br.com.mibevel.checkout.presentation.profile

import android.content.Intent
import android.os.Bundle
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
import br.com.mibevel.utils.ui.extensions.getTextInputLayout
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.setLayoutHint
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.widget.MibevelCheckBox
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

import com.google.gson.Gson
import com.google.gson.JsonElement

import br.com.mibevel.base.utils.Methods

open class CheckoutProfileFragment : CheckoutBaseFragment(), CheckoutProfileContract.View {

    companion object {
        /**
         * Request code passed to RedirectController for login; onActivityResult matches it to
         * rerun presenter.init().
         */
        private const val REQUEST_LOGIN: Int = 4326
        /**
         * Intent extra key that openAccessTerms sets to true before starting AccessTermsActivity.
         */
        private const val CHECKOUT_SCREEN = "checkout"
        /**
         * Step label reported to ExternalApis just before presenter.onNextClick, on both the terms
         * and the no-terms paths.
         */
        private const val STEPCHECKOUT = "checkout_client"
        fun newInstance() = CheckoutProfileFragment()
    }

    private lateinit var allFieldsLayout: View
    private lateinit var requireLoginPlaceHolder: MibevelPlaceHolder
    private lateinit var email: AutoCompleteTextView
    private lateinit var clientFieldsLayout: LinearLayout
    private lateinit var name: EditText
    private lateinit var lastname: EditText
    private lateinit var document: FieldHelper
    private lateinit var phone: FieldHelper
    private lateinit var nextButton: View
    private lateinit var checkboxSaveData: CheckBox
    private lateinit var checkboxNews: CheckBox
    private lateinit var checkboxTerms: CheckBox
    private lateinit var txtUseTerm: TextView
    private lateinit var txtReadMore: TextView

    /**
     * Set only when the terms config has a "terms" entry; from then on isValidFields refuses to
     * pass until checkboxTerms is ticked.
     */
    private var containsTerm = false
    /**
     * When true, onClickNext first posts the terms choices through CartService and proceeds only
     * on success.
     */
    private var thereIsCheckBox = false
    /**
     * Null leaves the terms link and the terms checkboxes hidden, because showCheckoutTerms does
     * nothing without it.
     */
    private var checkoutTermsViewModel: CheckoutViewModel? = null
    /**
     * Lazy, so the overridable createPresenter runs on first use, which is presenter.init() at the
     * end of onCreateView, after the fragment is fully constructed.
     */
    private val presenter by lazy { createPresenter() }

    /**
     * Subclasses can override this to supply another presenter implementation of the contract.
     */
    open protected fun createPresenter(): CheckoutProfileContract.Presenter = CheckoutProfilePresenter(this)

    /**
     * Its lateinit views are assigned only in setCompanyFieldsVisibility(true); reading them
     * earlier throws. enabled is the guard that every reader checks first, and it outlives the
     * view, so it can still be true after the view is recreated.
     */
    private val corporate = object {
        lateinit var layout: View
        lateinit var check: MibevelCheckBox
        lateinit var document: FieldHelper
        lateinit var realName: EditText
        lateinit var tradeMarkName: EditText
        lateinit var stateInscription: EditText
        lateinit var stateInscriptionCheck: MibevelCheckBox
        var enabled = false
    }

    /**
     * Read from StoreConfig once per fragment instance; when false, the personal document field is
     * hidden in onCreateView.
     */
    private  val hasDocument : Boolean by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.hasDocument)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_checkout_profile, container, false)
        allFieldsLayout = view.findViewById(R.id.checkout_profile_fields_container)
        requireLoginPlaceHolder = view.findViewById(R.id.checkout_profile_require_login_place_holder)
        email = view.findViewById(R.id.email_personal_info)
        clientFieldsLayout = view.findViewById(R.id.full_form_personal_info)
        name = view.findViewById(R.id.name_personal_info)
        lastname = view.findViewById(R.id.lastname_personal_info)
        // Wrapped in a FieldHelper so the code reads and writes the field through rawValue and
        // checks it with isRequired/isValid instead of handling the EditText directly.
        document = view.findViewById<EditText>(R.id.cpf_personal_info).let {
            FieldHelper.Utils.getInstance().forDocument(it)
        }
        phone = view.findViewById<EditText>(R.id.phone_personal_info).let {
            FieldHelper.Utils.getInstance().forPhone(it)
        }
        nextButton = view.findViewById(R.id.checkout_profile_next)
        checkboxSaveData = view.findViewById(R.id.checkout_savedata)
        checkboxNews = view.findViewById(R.id.checkout_new)
        checkboxTerms = view.findViewById(R.id.checkout_terms)
        txtUseTerm = view.findViewById(R.id.txt_redirect_to_termo_uso)
        txtReadMore = view.findViewById(R.id.txt_read_more)
        // Parsed again each time the view is created, so a terms config change is picked up the
        // next time the screen is built.
        checkoutTermsViewModel =
                Gson().fromJson(StoreConfig.getJson(ConfigurationEnum.CheckoutTerms), CheckoutViewModel::class.java)
        txtUseTerm.setOnClickListener { openAccessTerms() }
        nextButton.setOnClickListener { onClickNext() }
        requireLoginPlaceHolder.setButtonOnClickListener { onClickLogin() }

        // The configured hint replaces the layout's default only when the string is non-empty.
        StoreConfig.getString(ConfigurationEnum.UserEmailPlaceholder)?.let { text ->
            if (text.isNotEmpty()) {
                email.setLayoutHint(text)
            }
        }

        // Done submits the e-mail to the presenter; returning false does not consume the action,
        // so the keyboard still performs its default handling.
        email.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    presenter.changeEmail(email.text.toString())
                }
                else -> {
                }// NOOP
            }

            return@setOnEditorActionListener false
        }
        // Losing focus submits the e-mail only while the field is attached and enabled, so
        // detaching the view or disabling the field does not trigger a check. Gaining focus opens
        // the suggestion list if it is not already open.
        email.setOnFocusChangeListener { view, hasFocus ->

            if (!hasFocus && view.isAttachedToWindow && view.isEnabled) {
                presenter.changeEmail(email.text.toString())
            } else if (hasFocus && !email.isPopupShowing) {
                email.showDropDown()
            }
        }

        // Picking a suggestion hides the keyboard, reports the pick and submits the chosen address
        // at once.
        email.setOnItemClickListener { _, _, _, _ ->
            KeyboardHelper.hide(context, email)
            ExternalApis.sendAutocompleteClickForEmail(email.text.toString())
            presenter.changeEmail(email.text.toString())
        }

        // The document is mandatory unless the store config disables it.
        document.isRequired = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)

        // This can be true when the view is rebuilt for the same fragment instance; in company
        // mode the personal document is never required, matching setCompanyFieldsVisibility.
        if (corporate.enabled) {
            document.isRequired = false
        }
        document.hideRequiredMark = true
        // Hides the enclosing TextInputLayout when there is one, otherwise just the EditText, so
        // no empty frame is left behind.
        if (!hasDocument) (document.editText.getTextInputLayout() ?: document.editText).gone()
        phone.isRequired = true
        phone.hideRequiredMark = true

        // Must run after every view is bound, because the presenter calls straight back into the
        // view methods below.
        presenter.init()

        return view
    }

    override fun onResume() {
        super.onResume()

        // Paired with dispose in onPause, so ExternalApis is active only while the screen is
        // resumed.
        context?.let { context -> ExternalApis.initialize(context) }

        activity?.let { activity ->
            val screenName = getString(R.string.screen_name_checkout_profile)
            ExternalApis.sendScreen(activity, screenName)
        }
    }

    override fun onPause() {
        // Hides the keyboard before the screen loses focus so it does not stay open over the next
        // screen.
        KeyboardHelper.hide(context, email)
        context?.let { context -> ExternalApis.dispose(context) }
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result of the login flow, including a cancel, reruns init so the presenter can
        // re-evaluate the login state; other request codes go to super.
        if (requestCode == REQUEST_LOGIN) {
            presenter.init()
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reports the step change only while a context exists, then lets the base fragment advance.
     */
    override fun goToNextStep() {
        doWhenHaveContext {
            ExternalApis.sendChangeCheckoutStep(getString(R.string.label_next))
        }
        super.goToNextStep()
    }

    /**
     * Shows a default MibevelError and finishes the host activity.
     */
    override fun closeDueToUnexpectedState() {
        showError(MibevelError())
        activity?.finish()
    }

    /**
     * The placeholder and the form are mutually exclusive: one is shown and the other is gone,
     * together with the Next button.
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

    /**
     * This can be called repeatedly. The company layout is inflated and added only when the
     * current view does not already hold it, and removed on hide.
     */
    override fun setCompanyFieldsVisibility(visible: Boolean) {
        if (visible) {
            // The parent check also covers a recreated view: the holder may still be enabled but
            // point at a layout from the old view, and in that case the layout is inflated again
            // into the current container.
            if (corporate.enabled && corporate.layout.parent === clientFieldsLayout)
                return
            corporate.enabled = true

            // Inflated without attaching so the container's layout params apply, then added
            // explicitly below.
            corporate.layout = LayoutInflater.from(context).inflate(
                    R.layout.widget_checkout_profile_company, clientFieldsLayout, false)

            clientFieldsLayout.addView(corporate.layout)

            corporate.check = corporate.layout.findViewById(R.id.checkout_profile_insert_company_check)
            corporate.document = corporate.layout.findViewById<EditText>(R.id.cnpj).let {
                BaseNumericMaskFieldHelper(it, getString(R.string.mask_cnpj))
            }
            corporate.realName = corporate.layout.findViewById(R.id.checkout_profile_real_name)
            corporate.tradeMarkName = corporate.layout.findViewById(R.id.checkout_profile_trademark_name)
            corporate.stateInscription = corporate.layout.findViewById(R.id.checkout_profile_register_state_number)
            corporate.stateInscriptionCheck = corporate.layout.findViewById(R.id.checkout_profile_register_state_number_checkbox)
            val containerView: View = corporate.layout.findViewById(R.id.checkout_profile_company_container)

            // In company mode neither document goes through FieldHelper's required check;
            // isValidFields validates the CNPJ with its own two rules instead.
            corporate.document.isRequired = false
            document.isRequired = false

            corporate.document.hideRequiredMark = true

            // The company detail container is visible only while the "insert company" box is
            // checked.
            corporate.check.setOnCheckedChangeListener { _, checked ->
                if (checked) containerView.visible() else containerView.gone()
            }
            // Checking the exemption fills the field with the "not required" text and locks it;
            // unchecking clears the field and unlocks it for input.
            corporate.stateInscriptionCheck.setOnCheckedChangeListener { _, checked ->
                if (checked) {
                    corporate.stateInscription.setText(R.string.checkout_not_required_state_inscription)
                    corporate.stateInscription.isEnabled = false
                } else {
                    corporate.stateInscription.setText(null)
                    corporate.stateInscription.isEnabled = true
                }
            }
        } else if (corporate.enabled) {
            // Hiding removes the layout and restores the document requirement from config, as in
            // onCreateView. The old view references remain but are skipped because enabled is
            // false.
            clientFieldsLayout.removeView(corporate.layout)
            corporate.enabled = false
            document.isRequired = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)
        }
    }

    override fun showEmail(email: String) {
        this.email.setText(email)
    }

    override fun setEmailEnabled(enabled: Boolean) {
        email.isEnabled = enabled
    }

    /**
     * The click-to-open behaviour is attached only for a non-empty list, but the adapter is always
     * replaced, even with an empty list.
     */
    override fun showEmailOptions(emails: List<String>) {
        if (emails.isNotEmpty()) {
            email.setOnClickListener {
                if (!email.isPopupShowing)
                    email.showDropDown()
            }
        }

        val adapter = ArrayAdapter<String>(requireContext(), R.layout.adapter_single_line, emails)
        email.setAdapter(adapter)
    }

    override fun showRequiredEmailError() {
        email.error = getString(R.string.error_email_not_informed)
    }

    override fun showInvalidEmailError() {
        email.error = getString(R.string.invalid_email)
    }

    override fun setClientFieldsVisibility(visible: Boolean) {
        if (visible)
            clientFieldsLayout.visible()
        else
            clientFieldsLayout.gone()
    }

    /**
     * Company fields are toggled only when the company layout is present, because their lateinit
     * views may not exist yet.
     */
    override fun setClientFieldsEnabled(enabled: Boolean) {
        name.isEnabled = enabled
        lastname.isEnabled = enabled
        document.editText.isEnabled = enabled
        phone.editText.isEnabled = enabled

        if (corporate.enabled) {
            corporate.check.isEnabled = enabled
            corporate.document.editText.isEnabled = enabled
            corporate.realName.isEnabled = enabled
            corporate.tradeMarkName.isEnabled = enabled
            corporate.stateInscription.isEnabled = enabled
            corporate.stateInscriptionCheck.isEnabled = enabled
        }

    }

    /**
     * A null client passes null to every setter below, so the form is reset instead of left with
     * stale values.
     */
    override fun showClientData(client: ClientData?) {
        name.setText(client?.getFirstName())
        lastname.setText(client?.getLastName())
        document.rawValue = client?.getDocument()
        phone.rawValue = client?.getPhone()

        if (corporate.enabled) {
            // Checks the company box, and so shows the company container, only when the client
            // already has a corporate document.
            corporate.check.isChecked = !client?.getCorporateDocument().isNullOrEmpty()
            corporate.document.rawValue = client?.getCorporateDocument()
            corporate.realName.setText(client?.getCorporateName())
            corporate.tradeMarkName.setText(client?.getTradeName())

            val stateInscription = client?.getStateInscription()
            // An empty inscription or one equal to the "not required" text is shown as exempt. For
            // example, a stored "" ticks the box, and through its listener the field is filled
            // with the placeholder and disabled.
            if (stateInscription.isNullOrEmpty() ||
                    stateInscription == getString(R.string.checkout_not_required_state_inscription)) {
                corporate.stateInscriptionCheck.isChecked = true
            } else {
                corporate.stateInscriptionCheck.isChecked = false
                corporate.stateInscription.setText(stateInscription)
            }
        }
    }

    override fun showCheckoutTerms(isLogged: Boolean) {
        // Terms appear only when isLogged is true and a terms config was parsed. thereIsCheckBox
        // is then set even if no entry matches a known name.
        if (isLogged)
            checkoutTermsViewModel?.let {
                thereIsCheckBox = true
                showsCheckoutCheckBox(it)
            }
    }

    /**
     * Open so subclasses can add fields. Company data is included only when the company layout
     * exists and its box is checked. If the exemption box is ticked, the state inscription sent is
     * the "not required" placeholder text.
     */
    protected open fun createClientData() =
            ClientData().apply {
                setEmail(this@CheckoutProfileFragment.email.text.toString())
                setFirstName(this@CheckoutProfileFragment.name.text.toString())
                setLastName(this@CheckoutProfileFragment.lastname.text.toString())
                setDocument(this@CheckoutProfileFragment.document.rawValue)
                setPhone(this@CheckoutProfileFragment.phone.rawValue)
                val corporate = this@CheckoutProfileFragment.corporate
                if (corporate.enabled && corporate.check.isChecked) {
                    setCorporate(true)
                    setCorporateDocument(corporate.document.rawValue)
                    setCorporateName(corporate.realName.text.toString())
                    setTradeName(corporate.tradeMarkName.text.toString())
                    setStateInscription(corporate.stateInscription.text.toString())
                }
            }

    /**
     * The running result is passed into each check and replaced by its return value, so every
     * field is visited and can show its own error instead of stopping at the first failure.
     */
    private fun isValidFields(): Boolean {

        var isValid = true

        // The terms box is mandatory only when the config listed a "terms" entry.
        if (containsTerm) {
            if (!checkboxTerms.isChecked) {
                checkboxTerms.error = getString(R.string.error_mandatory_field)
                isValid = false
            }
        }

        // Disabled fields, such as those locked by setClientFieldsEnabled(false), are skipped.
        if (name.isEnabled) {
            isValid = name.validate({ it.isNotEmpty() }, isValid, R.string.error_name_not_informed)
        }

        if (lastname.isEnabled) {
            isValid = lastname.validate({ it.isNotEmpty() }, isValid, R.string.error_lastname_not_informed)
        }

        // The document is checked only when it is both required and editable; in company mode it
        // is never required.
        if (document.isRequired) {
            if (document.editText.isEnabled) isValid = document.isValid(isValid)
        }

        if (phone.editText.isEnabled) {
            isValid = phone.isValid(isValid)
        }

        if (corporate.enabled && corporate.check.isChecked) {
            if (corporate.document.editText.isEnabled) {
                // Two rules are checked in order, each paired with the message at the same
                // position: first not empty, then a valid CNPJ per Methods.isCNPJ.
                isValid = corporate.document.editText.validate(
                        arrayOf<(CharSequence) -> Boolean>({ it.isNotEmpty() }, { Methods.isCNPJ(it.toString()) }), isValid,
                        arrayOf(R.string.error_cnpj_not_informed, R.string.error_cnpj_not_valid))
            }

            if (corporate.realName.isEnabled) {
                isValid = corporate.realName.validate({ it.isNotEmpty() }, isValid, R.string.error_empty_company_real_name)
            }

            if (corporate.tradeMarkName.isEnabled) {
                isValid = corporate.tradeMarkName.validate({ it.isNotEmpty() }, isValid, R.string.error_empty_company_trademark)
            }

            // The state inscription is needed only when the exemption box is unchecked; otherwise
            // it holds the placeholder text.
            if (!corporate.stateInscriptionCheck.isChecked) {
                isValid = corporate.stateInscription.validate({ it.isNotEmpty() }, isValid, R.string.checkout_error_empty_company_state_inscription)
            }
        }

        return isValid
    }

    /**
     * Works in two phases. While the client fields are hidden, Next only submits the e-mail and
     * the presenter decides what to reveal. Once they are visible, Next validates the form and
     * continues.
     */
    private fun onClickNext() {

        if (!clientFieldsLayout.isVisible()) {
            presenter.changeEmail(email.text.toString())
        } else {
            // Used only on the terms path: success continues exactly like the no-terms branch, and
            // an error is shown and keeps the user on this step.
            val ctr = object : CartCallback.CheckoutTermsReturn {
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

    }

    /**
     * Each choice is sent as "True" when checked and as an empty string otherwise, followed by the
     * document's displayed text, the name fields and the e-mail, in the order the CheckoutTerms
     * constructor takes them.
     */
    private fun sendCheckoutTerms(ctr: CartCallback.CheckoutTermsReturn) {
        CartService.getInstance().addCheckout(
                CheckoutTerms(if (checkboxSaveData.isChecked) "True" else "",
                        if (checkboxNews.isChecked) "True" else "",
                        if (checkboxTerms.isChecked) "True" else "",
                        document.editText.text.toString(),
                        name.text.toString(),
                        lastname.text.toString(),
                        email.text.toString()), ctr)

    }

    /**
     * The login result returns through onActivityResult with REQUEST_LOGIN.
     */
    private fun onClickLogin() {
        RedirectController.redirect(
                requireActivity(),
                ModuleName.LOGIN,
                REQUEST_LOGIN,
                null
        )
    }

    private fun openAccessTerms() {
        val intent = Intent(context, AccessTermsActivity::class.java)
        intent.putExtra(CHECKOUT_SCREEN, true)
        startActivity(intent)
    }

    /**
     * Shows the terms link and the read-more text, then reveals one checkbox per entry whose name
     * is "savedata", "news" or "terms", titled from the config. Other names are ignored, and only
     * "terms" makes the terms box mandatory.
     */
    private fun showsCheckoutCheckBox(checkoutTermsViewModel: CheckoutViewModel) {

        txtUseTerm.visibility = View.VISIBLE
        txtReadMore.visibility = View.VISIBLE
        for (checkBox in checkoutTermsViewModel.getCheckbox()) {
            when (checkBox.getName()) {
                "savedata" -> {
                    checkboxSaveData.text = checkBox.getTitle()
                    checkboxSaveData.visibility = View.VISIBLE
                }
                "news" -> {
                    checkboxNews.text = checkBox.getTitle()
                    checkboxNews.visibility = View.VISIBLE
                }
                "terms" -> {
                    containsTerm = true
                    checkboxTerms.text = checkBox.getTitle()
                    checkboxTerms.visibility = View.VISIBLE
                }
            }
        }
    }
}
