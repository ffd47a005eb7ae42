/*
 * Chilean implementation of FieldHelper.Utils: each factory call builds a new Chile-specific
 * helper for the given EditText, and the companion exposes one shared instance.
 */
package br.com.mibevel.utils.ui.fields.chile

import android.widget.EditText

import br.com.mibevel.utils.ui.fields.FieldHelper

class FieldHelperUtilsChile : FieldHelper.Utils() {

    override fun forDocument(document: EditText): FieldHelper {
        return DocumentFieldHelperChile(document)
    }
    override fun forPhone(phone: EditText): FieldHelper {
        return PhoneFieldHelperChile(phone)
    }
    override fun forPostalCode(code: EditText): FieldHelper {
        return PostalCodeFieldHelperChile(code)
    }


    companion object {

        /**
         * Two-letter code for Chile, as in ISO 3166-1 alpha-2.
         */
        const val COUNTRY = "CL"

        /**
         * Built on first access; Kotlin's default lazy mode synchronizes that creation.
         */
        val instance by lazy {
            FieldHelperUtilsChile()
        }
    }
}
