/*
 * Applies the localized postal-code mask to a numeric field and sets its required and mismatch
 * messages from string resources.
 */
package br.com.mibevel.utils.ui.fields.equador

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

/**
 * FieldHelper implementation for Postal Code fields
 */
class PostalCodeFieldHelperEquador(field: EditText): BaseNumericMaskFieldHelper(
    field = field,
    pattern = FieldHelper.Utils.localizedMask.postalCode
) {
    /**
     * Runs after the base constructor, so these assignments replace any values the base
     * constructor gave these messages.
     */
    init {
        errorIsRequiredField = getString(R.string.error_zip_code_not_informed)
        errorDoesNotMatch = getString(R.string.please_type_valid_postal_code)
    }
}
