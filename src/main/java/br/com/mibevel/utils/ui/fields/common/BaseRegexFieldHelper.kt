/*
 * Adds a regex check after the base non-empty check, so both arrays gain a second entry.
 */
package br.com.mibevel.utils.ui.fields.common

import android.widget.EditText
import br.com.mibevel.utils.ui.R

/**
 * Valid when the whole text matches the pattern.
 */
open class BaseRegexFieldHelper(field: EditText, hint: String?, private val pattern: Regex) : BaseFieldHelper(field, hint) {

    /**
     * Paired with the pattern condition at position one and read on each getValidateErrors call.
     */
    var errorDoesNotMatch: String = getString(R.string.error_field_does_not_match)

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> =
        super.getValidateConditions() + arrayOf({ it: CharSequence -> pattern.matches(it) })

    override fun getValidateErrors(): Array<String> = super.getValidateErrors() + errorDoesNotMatch
}
