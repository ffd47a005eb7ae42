/*
 * Phone helper that passes no hint and adds no rules of its own. It uses the configured phone
 * mask, which is read at construction.
 */
package br.com.mibevel.utils.ui.fields.argentina

import android.widget.EditText
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

class PhoneFieldHelperArgentina(field: EditText) : BaseNumericMaskFieldHelper(
    field,
    FieldHelper.Utils.localizedMask.phoneNumber
)
