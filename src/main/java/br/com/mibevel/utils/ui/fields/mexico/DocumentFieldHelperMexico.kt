/*
 * Validates a Mexican RFC with a regex: three or four letters (Ñ and & allowed), a six-digit date
 * with month 01–12 and day 01–31, then three characters, with optional space or hyphen separators.
 * Its init block also upper-cases and filters typed input.
 */
package br.com.mibevel.utils.ui.fields.mexico

import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.common.BaseRegexFieldHelper

/**
 * FieldHelper implementation for document fields
 */
class DocumentFieldHelperMexico(field: EditText): BaseRegexFieldHelper(
    field = field,
    hint = field.context.getString(R.string.field_document_hint_mexico),
    pattern = Regex("([A-Z\u00d1&]{3,4}) ?(?:- ?)?(\\d{2}(?:0[1-9]|1[0-2])(?:0[1-9]|[12]\\d|3[01])) ?(?:- ?)?([A-Z\\d]{2})([A\\d])")
) {

    init {
        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS

        errorIsRequiredField = getString(R.string.error_document_not_informed)
        errorDoesNotMatch = getString(R.string.error_invalid_document)

        val regx = Regex("[\\w\u00d1\\d\\-&]")
        // Filtro de entrada para o RFC mexicano
        val filters = arrayOf(
            InputFilter.AllCaps(),
            InputFilter.LengthFilter(20),
            InputFilter { source, start, end, _, _, _ ->
                val sourceText = StringBuilder()
                var isReplace = false
                for (i in start until end) {
                    if (regx.matches(source[i].toString())) {
                        sourceText.append(source[i])
                    } else {
                        isReplace = true
                    }
                }
                // Null keeps the source unchanged; after AllCaps, "ab c" arrives as "AB C" and the
                // space is dropped, giving "ABC".
                if (isReplace) sourceText else null
            })

        // Replaces any filters already on the field.
        field.filters = filters
    }

}
