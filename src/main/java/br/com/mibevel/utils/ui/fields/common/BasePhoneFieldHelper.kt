package br.com.mibevel.utils.ui.fields.common

import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.text.InputType
import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.getLayoutHint

/**
 * A phone number of the country (ISO code, e.g. "MX"), formatted while typed; valid when it is a
 * valid number there. The raw value is the digits.
 */
open class BasePhoneFieldHelper(phone: EditText, private val country: String) : BaseFieldHelper(phone, phone.getLayoutHint()?.toString()) {

    var errorDoesNotMatch: String = getString(R.string.error_invalid_phone)

    override var rawValue: String?
        get() = PhoneNumberUtils.normalizeNumber(editText.text.toString())
        set(value) {
            editText.setText(value?.let { PhoneNumberUtils.formatNumber(it, country) ?: it })
        }

    init {
        phone.inputType = InputType.TYPE_CLASS_PHONE
        phone.addTextChangedListener(PhoneNumberFormattingTextWatcher(country))
    }

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> =
        super.getValidateConditions() + arrayOf({ it: CharSequence -> PhoneNumberUtils.formatNumberToE164(it.toString(), country) != null })

    override fun getValidateErrors(): Array<String> = super.getValidateErrors() + errorDoesNotMatch
}
