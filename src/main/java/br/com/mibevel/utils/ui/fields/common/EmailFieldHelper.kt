/*
 * Sets an EditText to email input and adds an address-format check on top of the base validation,
 * appending one condition and one message after the base entries.
 */
package br.com.mibevel.utils.ui.fields.common

import android.text.InputType
import android.util.Patterns
import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint

/**
 * FieldHelper implementation for Email fields
 */
class EmailFieldHelper(field: EditText, hint: String?): BaseFieldHelper(field, hint) {

    constructor(field: EditText): this(field, field.getLayoutHint()?.toString())

    /**
     * Empty until a caller assigns it; it is the message appended for the format check.
     */
    var errorInvalidEmailFormat: String = ""

    init {
        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions() + arrayOf ({ input ->
            Patterns.EMAIL_ADDRESS.matcher(input).matches()
        })
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() + arrayOf(
            errorInvalidEmailFormat
        )
    }
}
