/*
 * Formats Ecuadorian phone input with the localized phone-number mask, adding no rules beyond the
 * numeric mask base.
 */
package br.com.mibevel.utils.ui.fields.equador

import android.widget.EditText
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

class PhoneFieldHelperEquador(
    field: EditText
): BaseNumericMaskFieldHelper(field, FieldHelper.Utils.localizedMask.phoneNumber)
