package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

/**
 * Dialog for select one option from a list of options
 */
abstract class MibevelSelectionDialogV2<T>(context: Context,
                                               options: List<T> = emptyList(),
                                               selected: Int = -1)
        : MibevelCustomSelectionDialog<T>(context, options, selected) {

    /**
     * Overrides [creator] to create a default layout for option holder
     */
    override fun creator(parent: ViewGroup): MibevelCustomSelectionDialog.Holder<T> {
        // With attachToRoot false, the parent only supplies layout params and the view comes back
        // unattached.
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_mibevel_selection_option_default, parent, false)
        // Hands the inflated default view to the subclass, so subclasses supply only the Holder,
        // not the layout.
        return creator(itemView)
    }

    /**
     * Creates the [Holder] that wraps an option view inflated from the default layout.
     * The holder's [Holder.setChecked] method must set the visible state to checked
     *
     * @see super.creator
     */
    protected abstract fun creator(view: View): Holder<T>

    /**
     * Default interface a selection dialog
     */
    interface Listener<U> : MibevelCustomSelectionDialog.Listener<U>

    /**
     * Holder for an option of the dialog
     */
    abstract class Holder<U>(view: View) : MibevelCustomSelectionDialog.Holder<U>(view) {

        /**
         * Gets the option view, the [MibevelCheckBox] with id option
         */
        @Suppress("unused")
        protected val option: MibevelCheckBox by lazy {
            // Resolved on first access and then cached, so the checkbox must be in the view by
            // then.
            view.findViewById<MibevelCheckBox>(R.id.option)
        }

        /**
         * Sets the checked state of the option
         *
         * @param checked - the checked state
         */
        override fun setChecked(checked: Boolean) {
            // The visible checked state lives only in this checkbox, as creator(view) requires.
            option.isChecked = checked
        }

    }
}
