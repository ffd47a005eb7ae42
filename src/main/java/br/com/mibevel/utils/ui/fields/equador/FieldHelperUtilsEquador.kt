/*
 * Maps document, phone and postal-code fields to their Ecuador-specific helpers by overriding the
 * three factory methods of FieldHelper.Utils.
 */
package br.com.mibevel.utils.ui.fields.equador

import android.widget.EditText
import br.com.mibevel.utils.ui.fields.FieldHelper

class FieldHelperUtilsEquador: FieldHelper.Utils() {

    override fun forDocument(document: EditText): FieldHelper {
        return DocumentFieldHelperEquador(document)
    }

    override fun forPhone(phone: EditText): FieldHelper {
        return PhoneFieldHelperEquador(phone)
    }

    override fun forPostalCode(code: EditText): FieldHelper {
        return PostalCodeFieldHelperEquador(code)
    }

    companion object {

        /**
         * Created on first access and then reused; Kotlin's default lazy is synchronized, so
         * concurrent first reads get one object.
         */
        val instance: FieldHelperUtilsEquador by lazy { FieldHelperUtilsEquador() }
        const val COUNTRY = "EC"
    }


}
