/*
 * A FrameLayout that inflates a company-data form whose container the user opens or closes by
 * tapping a header row; once edit mode is set, closing an open container first asks for
 * confirmation in a dialog. Whether that container is visible drives everything else: validation
 * passes the parent result straight through when it is hidden, and fillClientData writes the four
 * company fields when it is shown or nulls them when hidden. setCompanyInformation fills the
 * inputs from a ClientData. setCNPJMask or setHintForeignEnterprise picks the document mask, and
 * the foreign variant also hides the state inscription inputs.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import br.com.mibevel.base.R
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.widget.MibevelCheckBox
import br.com.mibevel.utils.ui.widget.MibevelEditText

import com.google.android.material.textfield.TextInputLayout

class CorporateProfileFieldsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private val companyContainer by lazy { findViewById<LinearLayout>(R.id.checkout_profile_company_container) }
    private val insertCompanyCheck by lazy { findViewById<RelativeLayout>(R.id.enterprise_filds) }

    private val companyDocument by lazy { findViewById<MibevelEditText>(R.id.cnpj) }
    private val documentEnterprise by lazy { findViewById<TextInputLayout>(R.id.teste) }
    private val companyRealName by lazy { findViewById<EditText>(R.id.checkout_profile_real_name) }
    private val companyTradeMarkName by lazy { findViewById<EditText>(R.id.checkout_profile_trademark_name) }
    private val companyStateInscription by lazy { findViewById<EditText>(R.id.checkout_profile_register_state_number) }
    private val companyStateInscriptionInputLayout by lazy { findViewById<TextInputLayout>(R.id.checkout_profile_register_state_number_input_layout) }
    private val companyStateInscriptionCheckBox by lazy { findViewById<MibevelCheckBox>(R.id.checkout_profile_register_state_number_checkbox) }

    /**
     * Set to true only by isEditClientScreen and never reset here; while true, tapping the header
     * on an open container goes through createDialogAlert instead of closing it directly.
     */
    private var isEdition: Boolean = false

    private val iconArrow: ImageView by lazy { findViewById<ImageView>(R.id.icon_arrow) }

    init {
        inflate(context, R.layout.widget_checkout_profile_company, this)

        // Toggles the container: open becomes closed (directly, or after confirmation in edit
        // mode), and closed becomes open.
        insertCompanyCheck?.setOnClickListener {
            if (companyContainer.isVisible()) {
                if (isEdition)
                    createDialogAlert(context)
                else
                    setContainerGone(context)
            } else {
                setContainerVisible(context)
            }
        }

        // Checking puts the not-required text into the state inscription field and disables it,
        // and unchecking clears and re-enables it. isValid skips this field while the box is
        // checked, and setCompanyInformation compares a stored value against the same text to
        // decide whether to check the box.
        companyStateInscriptionCheckBox?.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                companyStateInscription?.setText(R.string.checkout_not_required_state_inscription)
                companyStateInscription?.isEnabled = false
            } else {
                companyStateInscription?.setText(null)
                companyStateInscription?.isEnabled = true
            }
        }
    }

    /**
     * Passes the flag down to the inputs, header and checkbox. Because isCompanyChecked also
     * requires isEnabled, a disabled view reports non-corporate even while its container is open.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        companyDocument.isEnabled = enabled
        companyRealName.isEnabled = enabled
        companyTradeMarkName.isEnabled = enabled
        companyStateInscription.isEnabled = enabled
        insertCompanyCheck.isEnabled = enabled
        companyStateInscriptionCheckBox.isEnabled = enabled
    }

    /**
     * Only the Yes button closes the container; both buttons dismiss the dialog, so No leaves it
     * open.
     */
    private fun createDialogAlert(context: Context) {

        val dialog = MibevelDialog(context, MibevelDialog.Type.WARNING).apply {
            setTitle(R.string.label_attention)
            setDescription(R.string.alert_edit_enterprise_dialog)
            setOkText(R.string.label_yes)
            setCancelText(R.string.label_no)
        }

        dialog.apply {
            setOnOkClickListener {
                setContainerGone(context)
                dialog.dismiss()
            }
            setOnCancelClickListener {
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * Every validate call runs in order whatever the earlier results were, each receiving the
     * running value and returning the next one. The document field is given two rules paired with
     * two messages: first non-empty, then the CNPJ check.
     */
    fun isValid(parentValid: Boolean): Boolean {
        if (!companyContainer.isVisible()) {
            return parentValid
        }

        var valid = parentValid

        valid = companyDocument.validate(
                arrayOf<(CharSequence) -> Boolean>(
                        { it.length > 0 },
                        { Methods.isCNPJ(it.toString()) }
                ),
                valid,
                arrayOf(R.string.error_cnpj_not_informed, R.string.error_cnpj_not_valid)
        )

        valid = companyRealName.validate({
            it.length > 0
        }, valid, R.string.error_empty_company_real_name)

        valid = companyTradeMarkName.validate({
            it.length > 0
        }, valid, R.string.error_empty_company_trademark)

        // The state inscription is checked only when the not-required box is unchecked.
        if (!companyStateInscriptionCheckBox.isChecked) {
            valid = companyStateInscription.validate({ it.length > 0 }, valid, R.string.checkout_error_empty_company_state_inscription)
        }

        return valid
    }

    /**
     * Foreign rules: the real name is always checked, and the document is checked only when a
     * localized mask exists. Its length must equal the mask string's length, so a 10-character
     * mask needs exactly 10 characters. The trade name and state inscription are not checked.
     */
    fun foreignEnterpriseIsValid(parentValid: Boolean): Boolean {
        var isValid = parentValid

        if (!companyContainer.isVisible()) {
            return isValid
        }

        isValid = companyRealName.validate({
            it.length > 0
        }, isValid, R.string.error_empty_company_real_name)

        if (FieldHelper.Utils.localizedMask.corporateDocument.isNotEmpty()) {
            isValid = companyDocument.validate(
                    arrayOf<(CharSequence) -> Boolean>(
                            { it.length > 0 },
                            { it.length == FieldHelper.Utils.localizedMask.corporateDocument.length }
                    ),
                    isValid,
                    arrayOf(R.string.hint_erro_ruc, R.string.hint_error_ruc_not_valid))
        }

        return isValid
    }

    /**
     * A null client passes all nulls, which takes the clearing branch below.
     */
    fun setCompanyInformation(client: ClientData?) {
        setCompanyInformation(
                client?.corporateDocument,
                client?.corporateName,
                client?.tradeName,
                client?.stateInscription
        )
    }

    private fun setCompanyInformation(document: String?, realName: String?, tradeMarkName: String?, stateInscription: String?) {

        // A missing or empty document counts as no company: the text is cleared and the header
        // hidden, while the container and checkbox stay as they were.
        if (document.isNullOrEmpty()) {
            companyDocument.setText("")
            companyRealName.setText("")
            companyTradeMarkName.setText("")
            companyStateInscription.setText("")
            insertCompanyCheck.gone()
            return
        }

        companyDocument.setText(document)
        companyRealName.setText(realName)
        companyTradeMarkName.setText(tradeMarkName)

        // A real value, meaning non-empty and not equal to the not-required text ignoring case,
        // unchecks the box and is shown. Anything else checks it, and the listener then writes the
        // not-required text. If the box was already checked, no change event fires and the field
        // is left as it was.
        if (!stateInscription.isNullOrEmpty() && !stateInscription.equals(context.getString(R.string.checkout_not_required_state_inscription), true)) {
            companyStateInscriptionCheckBox.isChecked = false
            companyStateInscription.setText(stateInscription)
        } else {
            companyStateInscriptionCheckBox.isChecked = true
        }

        // Only the header is shown here; the container stays closed until the user taps or
        // setVisibleFields is called.
        insertCompanyCheck.visible()
    }

    fun isCompanyChecked(): Boolean {
        return isEnabled && companyContainer.isVisible()
    }

    fun getCompanyDocument(): String? = companyDocument.text.toString()

    fun getCompanyRealName(): String? = companyRealName.text.toString()

    fun getCompanyTradeMarkName(): String? = companyTradeMarkName.text.toString()

    fun getCompanyStateInscription(): String? = companyStateInscription.text.toString()

    /**
     * isCorporate is assigned first and then read inside the with block, so a hidden container or
     * a disabled view nulls all four company fields.
     */
    fun fillClientData(client: ClientData) {
        client.isCorporate = isCompanyChecked()
        with(client) {
            if (isCorporate) {
                corporateDocument = getCompanyDocument()
                corporateName = getCompanyRealName()
                stateInscription = getCompanyStateInscription()
                tradeName = getCompanyTradeMarkName()
            } else {
                corporateDocument = null
                corporateName = null
                stateInscription = null
                tradeName = null
            }
        }
    }

    /**
     * Switches to the foreign form: the RUC hint, masks from the localized configuration, and
     * state inscription inputs hidden to match foreignEnterpriseIsValid, which ignores them.
     */
    fun setHintForeignEnterprise() {
        documentEnterprise.hint = context.getString(R.string.RUC_hint)
        Mask.insert(companyDocument, FieldHelper.Utils.localizedMask.corporateDocument)
        Mask.insert(companyStateInscription, FieldHelper.Utils.localizedMask.stateRegistration)
        setRegisterStateNumberGone()
    }

    fun setCNPJMask() {
        companyDocument?.let { Mask.insert(it, context.getString(R.string.mask_cnpj)) }
    }

    fun setVisibleFields() {
        setContainerVisible(context)
    }

    fun isEditClientScreen() {
        isEdition = true
    }

    /**
     * The arrow points up while the container is open.
     */
    private fun setContainerVisible(context: Context) {
        iconArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_up))
        companyContainer.visible()
    }

    /**
     * The arrow points down while the container is closed.
     */
    private fun setContainerGone(context: Context) {
        iconArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_down))
        companyContainer.gone()
    }

    private fun setRegisterStateNumberGone() {
        companyStateInscriptionInputLayout.gone()
        companyStateInscriptionCheckBox.gone()
    }
}
