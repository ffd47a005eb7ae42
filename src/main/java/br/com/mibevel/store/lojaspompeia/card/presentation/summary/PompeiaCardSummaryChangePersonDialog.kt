/*
 * Shows a selection dialog listing card persons. It plugs a row layout and its binder into
 * MibevelCustomSelectionDialog, which receives the content list and the selected value unchanged.
 * For each row, Holder writes the label and separator from setOption and mirrors the selection
 * state from setChecked. A null person gets its label from a string resource and keeps its
 * separator visible, while a named person shows its name and hides the separator.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.summary

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.mibevel.store.R
import br.com.mibevel.store.lojaspompeia.card.model.dto.DTOCardPerson
import br.com.mibevel.utils.ui.dialog.MibevelCustomSelectionDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

class PompeiaCardSummaryChangePersonDialog(context: Context,
                                           content: List<Content>,
                                           selected: Int) : MibevelCustomSelectionDialog<PompeiaCardSummaryChangePersonDialog.Content>(context, content, selected) {

    override fun creator(parent: ViewGroup): MibevelCustomSelectionDialog.Holder<Content> {

        // Passing parent with attachToRoot false gives the row its layout params without adding it
        // to parent, which is left to the caller.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.dialog_pompeia_card_summary_change_person, parent, false)

        return Holder(view)
    }

    /**
     * The person is nullable so the same list can carry the null entry next to real persons.
     */
    class Content(
            val person: DTOCardPerson?
    )

    interface Listener : MibevelCustomSelectionDialog.Listener<Content>

    class Holder(view: View) : MibevelCustomSelectionDialog.Holder<Content>(view) {

        /**
         * Both views are found lazily, on the first setChecked or setOption call, and then reused
         * for that row.
         */
        private val option: MibevelCheckBox by lazy { view.findViewById<MibevelCheckBox>(R.id.pompeia_card_summary_change_person_option) }
        private val separator: View by lazy { view.findViewById<View>(R.id.pompeia_card_summary_change_person_option_separator) }

        override fun setChecked(checked: Boolean) {
            option.isChecked = checked
        }

        override fun setOption(item: Content) {
            // A null person stands for the "all persons" option
            if (item.person == null) {
                option.setText(R.string.activity_pompeia_card_summary_all_person)
                // Only the null-person row shows the separator, and every named person row hides
                // it.
                separator.visible()
            } else {
                option.text = item.person.name
                separator.gone()
            }
        }
    }
}
