/*
 * Validates an Ecuadorian document field on a numeric mask from the localized set, adding a
 * minimum-length rule after the base checks and setting the required and mismatch messages from
 * string resources.
 */
package br.com.mibevel.utils.ui.fields.equador

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

/**
 * [FieldHelper] implementation for Document fields
 */
class DocumentFieldHelperEquador(field: EditText): BaseNumericMaskFieldHelper(
    field = field,
    hint = field.context.getString(R.string.document_hint),
    pattern = FieldHelper.Utils.localizedMask.document
) {

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions() + arrayOf({ input ->
            isValidDocument(input.toString())
        })
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() + arrayOf(
            errorDoesNotMatch
        )
    }

    init {
        errorIsRequiredField = getString(R.string.error_document_not_informed)
        errorDoesNotMatch = getString(R.string.error_invalid_document)
    }

    /**
     * Counts characters of the whole text, so "12345" fails and "123456" passes; no digit or
     * checksum test is made.
     */
    private fun isValidDocument(document: String): Boolean {
        return document.length >= 6
    }
}
