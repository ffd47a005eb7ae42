/*
 * Card expiry field helper: it passes a "##/##" pattern to the base numeric helper, then extends
 * the base validation by appending a DateFieldHelper.isValidCardValidate check and its message.
 */
package br.com.mibevel.utils.ui.fields.common

import android.widget.EditText

import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.helper.DateFieldHelper

open class BaseCardValidateFieldHelper @JvmOverloads constructor(field: EditText, hint: String? = field.getLayoutHint()?.toString()) : BaseNumericMaskFieldHelper(field, hint, "##/##") {

    /**
     * Message returned for the appended card-date check, at the same index as that check.
     */
    var errorInvalidDate: String = ""

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        val requiredErrors = super.getValidateConditions()
        val localErrors = arrayOf<(CharSequence) -> Boolean>(
                { value ->
                    DateFieldHelper.isValidCardValidate(value)
                })

        // Base checks come first and the card check last, the same order getValidateErrors uses
        // for the messages.
        return requiredErrors.toMutableList()
                .apply {
                    addAll(localErrors)
                }.toTypedArray()
    }

    override fun getValidateErrors(): Array<String> {
        val requiredErrors = super.getValidateErrors()
        val localErrors = arrayOf(errorInvalidDate)

        return requiredErrors.toMutableList()
                .apply {
                    addAll(localErrors)
                }.toTypedArray()
    }
}
