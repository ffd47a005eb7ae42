/*
 * Shows a list of strings as single-choice radio buttons in a dialog with cancel and positive
 * buttons, all inflated from a layout in init(). The constructor runs init() only when a list is
 * given; otherwise the list must be set and init() called before any radio or button exists. The
 * positive button reports the checked position and text through onPositiveButtonClicked, which
 * forwards them to the listener stored by setOnPositiveButton. Cancel runs its listener and then
 * dismisses the dialog.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import br.com.mibevel.utils.ui.MibevelBaseDialog
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.widget.MibevelButton

open class MibevelSelectionDialog @JvmOverloads constructor(context: Context,
                                 var selectionList: List<String>? = null,
                                 var selectedIndex: Int = 0) : MibevelBaseDialog(context) {

    var title: String = context.getString(R.string.title_select_default)
    protected var selectionDialogTitle: TextView? = null
    protected var view: View? = null

    private var onPositiveButtonClick: ((Int, String) -> Unit)? = null
    private var onCancelButtonClick: (() -> Unit)? = null

    protected var radioGroup: RadioGroup? = null
    private var cancelButton: MibevelButton? = null
    private var positiveButton: MibevelButton? = null

    /**
     * This block sits after the property declarations, so title and the view fields are already
     * initialized when init() fills them; moving it above them would let their initializers reset
     * the views to null.
     */
    init {
        if (selectionList != null) this.init()
    }

    protected fun init() {
        val view = LayoutInflater.from(context).inflate(R.layout.widget_mibevel_selection_dialog, null)
        selectionDialogTitle = view.findViewById<View>(R.id.mibevel_selection_dialog_title) as TextView?

        if (selectionDialogTitle != null) {
            selectionDialogTitle!!.text = title
        }

        val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

        //Get instances
        radioGroup = view.findViewById<View>(R.id.mibevel_selection_radio_group) as RadioGroup?
        cancelButton = view.findViewById<View>(R.id.mibevel_selection_cancel_button) as MibevelButton?
        positiveButton = view.findViewById<View>(R.id.mibevel_selection_positive_button) as MibevelButton?

        //Create RadioButtons
        val radios = arrayListOf<RadioButton>()

        if (selectionList != null) {
            for ((position, item) in selectionList!!.withIndex()) {
                radios.add(LayoutInflater.from(context).inflate(R.layout.adapter_mibevel_selection_radio, radioGroup, false) as RadioButton)
                radioGroup?.addView(radios[position])
                radios[position].text = item
                // Ids are offset by 100 from the position, so item 2 gets id 102; the tag keeps
                // the bare position for the click handler.
                radios[position].id = position + 100
                radios[position].tag = position
                // A selectedIndex outside the list leaves every radio unchecked.
                radios[position].isChecked = position == selectedIndex
            }

        }

        // Fill content view
        this.addContentView(view, params)
        this.expandWidth()

        // Cancel button runs the cancel listener, if any, and then dismisses the dialog
        cancelButton?.setOnClickListener {
            onCancelButtonClick?.invoke()
            this.dismiss()
        }

        // Positive button by default does nothing
        positiveButton?.setOnClickListener {
            val checkedId = radioGroup?.checkedRadioButtonId
            // With nothing checked the group reports -1, the lookup in the inflated view finds no
            // button and the click is ignored.
            val radioButton = checkedId?.let { view?.findViewById<RadioButton>(it) } ?: return@setOnClickListener

            val index = radioButton?.tag as Int

            val value = radioButton!!.text.toString()
            // The dialog stays open here; dismissing is left to the listener or an override.
            this.onPositiveButtonClicked(index, value)
        }
    }

    /**
     * Button text is only applied once init() has found the buttons; before that only the listener
     * is stored.
     */
    open fun setOnPositiveButton(text: String,
                                 listener: (index: Int, value: String) -> Unit) {
        positiveButton?.text = text
        onPositiveButtonClick = listener
    }


    open fun onPositiveButtonClicked(index: Int, value: String) {
        onPositiveButtonClick?.invoke(index, value)
    }

    fun setOnCancelButton(text: String,
                          listener: () -> Unit) {
        cancelButton?.text = text
        onCancelButtonClick = listener
    }

}
