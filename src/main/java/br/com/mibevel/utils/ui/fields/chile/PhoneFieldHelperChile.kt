/*
 * Chilean phone helper that passes the EditText and the phone pattern from
 * FieldHelper.Utils.localizedMask to BaseNumericMaskFieldHelper.
 */
package br.com.mibevel.utils.ui.fields.chile

import android.widget.EditText

import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

class PhoneFieldHelperChile(field: EditText, hint: String? = "") : BaseNumericMaskFieldHelper(field, FieldHelper.Utils.localizedMask.phoneNumber)
