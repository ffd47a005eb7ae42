/*
 * Postal code helper that passes a "#####-###" pattern to BaseNumericMaskFieldHelper.
 */
package br.com.mibevel.utils.ui.fields.chile

import android.widget.EditText

import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

class PostalCodeFieldHelperChile(field: EditText) : BaseNumericMaskFieldHelper(field, "#####-###") {

    /**
     * Runs after the base constructor and replaces the required and mismatch messages with
     * postal-code resources.
     */
    init {
        errorIsRequiredField = getString(R.string.error_zip_code_not_informed)
        errorDoesNotMatch = getString(R.string.please_type_valid_postal_code)
    }
}
