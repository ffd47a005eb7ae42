/*
 * Groups a company block's views with an enabled flag; the profile fragment changes these views'
 * enabled state only while that flag is true.
 */
package br.com.mibevel.checkout.presentation.profile

import android.view.View
import android.widget.EditText

import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

internal class CorporateFields {

    lateinit var layout: View
    lateinit var check: MibevelCheckBox
    lateinit var document: FieldHelper
    lateinit var realName: EditText
    lateinit var tradeMarkName: EditText
    lateinit var stateInscription: EditText
    lateinit var stateInscriptionCheck: MibevelCheckBox
    var enabled = false
}
