/*
 * Factory that hands out the Argentine document, phone and postal code helpers.
 * FieldHelper.Utils.getInstance returns its shared instance when the locale country equals
 * COUNTRY.
 */
package br.com.mibevel.utils.ui.fields.argentina

import android.widget.EditText
import br.com.mibevel.utils.ui.fields.FieldHelper

class FieldHelperUtilsArgentina : FieldHelper.Utils() {
    override fun forDocument(document: EditText): FieldHelper {
        return DocumentFieldHelperArgentina(document)
    }

    override fun forPhone(phone: EditText): FieldHelper {
        return PhoneFieldHelperArgentina(phone)
    }

    override fun forPostalCode(code: EditText): FieldHelper {
        return PostalCodeFieldHelperArgentina(code)
    }

    companion object {
        const val COUNTRY = "AR"

        /**
         * Created on first access and then reused.
         */
        val instance: FieldHelperUtilsArgentina by lazy {
            FieldHelperUtilsArgentina()
        }
    }
}
