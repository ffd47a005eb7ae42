/*
 * Argentine document field. The base numeric-mask helper gets the hint and the configured document
 * mask, and a minimum-length rule is added on top.
 */
package br.com.mibevel.utils.ui.fields.argentina

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

class DocumentFieldHelperArgentina(field: EditText) : BaseNumericMaskFieldHelper(
    field,
    field.context.getString(R.string.field_document_hint_argentina),
    FieldHelper.Utils.localizedMask.document
) {

    init {
        errorIsRequiredField = getString(R.string.error_document_not_informed)
        errorDoesNotMatch = getString(R.string.error_invalid_document)
    }

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        // The extra rule and its error are appended at the end of both arrays, which keeps the two
        // arrays equal in length and order.
        return super.getValidateConditions().plus(
            { this.isValidDocument(it.toString()) }
        )
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors().plus(
            errorDoesNotMatch
        )
    }

    private fun isValidDocument(document: String): Boolean {
        // Counts the characters of the text as given, so "12345" fails and "123456" passes.
        return document.length >= 6
    }
}
