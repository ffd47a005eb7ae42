/*
 * Brazil's field factory: each method wraps the given EditText in a helper with the local mask and
 * error texts, and the companion holds one shared instance created on first use.
 */
package br.com.mibevel.utils.ui.fields.brazil

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

class FieldHelperUtilsBrazil : FieldHelper.Utils() {

    override fun forDocument(document: EditText): FieldHelper {
        return DocumentFieldHelperBrazil(document)
    }

    /**
     * A mobile number with its area code.
     */
    override fun forPhone(phone: EditText): FieldHelper {
        return BaseNumericMaskFieldHelper(phone, "(##) #####-####").apply {
            // Unlike the postal-code helper, only the mismatch message is set here.
            errorDoesNotMatch = phone.context.getString(R.string.error_invalid_phone)
        }
    }

    /**
     * The CEP.
     */
    override fun forPostalCode(code: EditText): FieldHelper {
        return BaseNumericMaskFieldHelper(code, "#####-###").apply {
            errorIsRequiredField = code.context.getString(R.string.error_zip_code_not_informed)
            errorDoesNotMatch = code.context.getString(R.string.please_type_valid_postal_code)
        }
    }

    companion object {
        /**
         * lazy is synchronized by default, so concurrent first calls still share one instance.
         */
        val instance: FieldHelperUtilsBrazil by lazy { FieldHelperUtilsBrazil() }
    }
}
