/*
 * Gives the numeric mask helper the Brazilian hint and error texts, and appends isValidCPF to its
 * rules.
 */
package br.com.mibevel.utils.ui.fields.brazil

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.isValidCPF
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

/**
 * The CPF, masked, with its check digits verified.
 */
class DocumentFieldHelperBrazil(field: EditText) : BaseNumericMaskFieldHelper(
    field,
    field.context.getString(R.string.field_document_hint_brazil),
    "###.###.###-##"
) {

    init {
        errorIsRequiredField = getString(R.string.error_document_not_informed)
        errorDoesNotMatch = getString(R.string.error_invalid_document)
    }

    /**
     * The CPF rule comes last, matching the message appended in getValidateErrors, because
     * validate pairs rules and messages by position.
     */
    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> =
        super.getValidateConditions() + arrayOf({ it: CharSequence -> it.toString().isValidCPF() })

    override fun getValidateErrors(): Array<String> = super.getValidateErrors() + errorDoesNotMatch
}
