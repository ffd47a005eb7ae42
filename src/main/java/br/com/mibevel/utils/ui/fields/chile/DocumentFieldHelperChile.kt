/*
 * Chilean document field helper: it keeps the base numeric helper's required-field checks, swaps
 * in document resource messages, and appends one document check with its message so the checks and
 * messages stay paired.
 */
package br.com.mibevel.utils.ui.fields.chile

import android.widget.EditText

import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

class DocumentFieldHelperChile(field: EditText) : BaseNumericMaskFieldHelper(field, field.context.getString(R.string.field_document_hint_brazil), "") {

    init {
        // errorDoesNotMatch set here is the message that getValidateErrors appends for the
        // document check.
        errorIsRequiredField = getString(R.string.error_document_not_informed)
        errorDoesNotMatch = getString(R.string.error_invalid_document)
    }

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        val requiredErrors = super.getValidateConditions()
        val localErrors = arrayOf<(CharSequence) -> Boolean>({ value ->
            isValidDocument(value.toString())
        })

        // The document check goes after the base checks, at the same position as errorDoesNotMatch
        // in getValidateErrors.
        return requiredErrors.toMutableList()
                .apply {
                    addAll(localErrors)
                }.toTypedArray()
    }
    override fun getValidateErrors(): Array<String> {
        val requiredErrors = super.getValidateErrors()
        val localErrors = arrayOf(errorDoesNotMatch)

        return requiredErrors.toMutableList()
                .apply {
                    addAll(localErrors)
                }.toTypedArray()
    }

    companion object {

        fun isValidDocument(document: String): Boolean {
            return true
        }
    }

}
