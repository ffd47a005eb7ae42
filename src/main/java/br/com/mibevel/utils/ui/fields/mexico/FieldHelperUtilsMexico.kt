/*
 * Supplies Mexican field helpers: a regex-checked document helper, the shared phone helper keyed
 * by country code "MX", and a five-digit numeric mask for postal codes with its messages set in
 * place. A lazily built shared instance exposes them.
 */
package br.com.mibevel.utils.ui.fields.mexico

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper
import br.com.mibevel.utils.ui.fields.common.BasePhoneFieldHelper

class FieldHelperUtilsMexico: FieldHelper.Utils() {

    override fun forDocument(document: EditText): FieldHelper {
        return DocumentFieldHelperMexico(document)
    }

    override fun forPhone(phone: EditText): FieldHelper {
        return BasePhoneFieldHelper(phone, COUNTRY)
    }

    override fun forPostalCode(code: EditText): FieldHelper {
        // The helper is configured in place: apply assigns both messages before the object is
        // returned.
        return BaseNumericMaskFieldHelper(
            field = code,
            pattern = "#####"

        ).apply {
            errorIsRequiredField = code.context.getString(R.string.error_zip_code_not_informed)
            errorDoesNotMatch = code.context.getString(R.string.please_type_valid_postal_code)
        }
    }

    companion object {

        val instance: FieldHelperUtilsMexico by lazy { FieldHelperUtilsMexico() }
        const val COUNTRY = "MX"
    }
}
