/*
 * Implements a single-choice dialog over a list of options of type T, shown in a RecyclerView
 * whose rows a subclass supplies through creator. selected holds the chosen index, with -1 meaning
 * none. Tapping a row sets it, and its setter redraws the old and new rows and enables or disables
 * the select button. The select button dismisses and reports the index and option to the Listener
 * only when the index is within options; cancel just dismisses. The title and both buttons are
 * found in init, so they are usable right after construction.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import br.com.mibevel.utils.ui.MibevelBaseDialog
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.widget.MibevelButton

abstract class MibevelCustomSelectionDialog<T>(
        context: Context,
        options: List<T> = emptyList(),
        selected: Int = -1
): MibevelBaseDialog(context) {

    /**
     * Each bind calls setChecked first and then setOption, so a subclass can rely on both being
     * called for every bound row.
     */
    abstract class Holder<U>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun setOption(item: U)
        abstract fun setChecked(checked: Boolean)
    }

    inner class Adapter : RecyclerView.Adapter<Holder<T>>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<T> {
            return creator(parent)
        }

        override fun getItemCount(): Int {
            return options.size
        }

        override fun onBindViewHolder(holder: Holder<T>, position: Int) {
            // A row shows as checked only when its position equals selected; the selected setter
            // triggers the rebind that updates this.
            holder.setChecked(this@MibevelCustomSelectionDialog.selected == position)
            holder.setOption(options[position])
            holder.itemView.setOnClickListener {
                // The position is read at click time; if the holder has none it is
                // RecyclerView.NO_POSITION (-1), which the dialog treats as no selection.
                this@MibevelCustomSelectionDialog.selected = holder.adapterPosition
            }
        }
    }

    interface Listener<U> { fun onSelect(position: Int, item: U) }

    private  val adapter = Adapter()

    private var mTitle: TextView

    private var mCancelButton: MibevelButton

    private var mSelectButton: MibevelButton

    var listener: Listener<T>? = null

    /**
     * For example, with 6 options, changing 2 to 5 redraws rows 2 and 5; an index outside 0..5,
     * such as -1, is not redrawn.
     */
    var selected = selected
        set(value) {
            if (field in 0 until options.size) {
                adapter.notifyItemChanged(field)
            }

            field = value

            if (field in 0 until options.size) {
                adapter.notifyItemChanged(field)
            }

            updateSelectButtonState()
        }

    var options = options
        set(value) {
            // selected is kept as is, so an index past the end of the new list highlights no row
            // and the select button ignores it.
            field = value
            adapter.notifyDataSetChanged()
        }

    val title: TextView
        get() = mTitle

    val cancelButton: MibevelButton
        get() = mCancelButton

    val selectButton: MibevelButton
        get() = mSelectButton

    /**
     * Called once for each new row holder the RecyclerView needs.
     */
    protected abstract fun creator(parent: ViewGroup): Holder<T>


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_mibevel_custom_selection, null)

        addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        expandWidth()

        val list = view.findViewById<RecyclerView>(R.id.mibevel_custom_selection_dialog_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        (list.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        mTitle = view.findViewById(R.id.mibevel_custom_selection_dialog_title)
        mCancelButton = view.findViewById(R.id.mibevel_custom_selection_dialog_cancel_button)
        mSelectButton = view.findViewById(R.id.mibevel_custom_selection_dialog_select_button)

        cancelButton.setOnClickListener { onCancelClick() }
        selectButton.setOnClickListener { onSelectClick() }

        // Sets the initial button state from the constructor's selected value.
        updateSelectButtonState()
    }

    /**
     * Sends the dialog title to the layout's title view.
     */
    override fun setTitle(titleId: Int) {
        mTitle.setText(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        mTitle.text = title
    }

    private fun updateSelectButtonState() {
        // Only -1 disables the button; other out-of-range values leave it enabled.
        if (selected == -1) {
            selectButton.isEnabled = false
            selectButton.setColor(UIColor.CUSTOM, ContextCompat.getColor(context, R.color.disabled_item))
        } else {
            selectButton.isEnabled = true
            selectButton.setColor(UIColor.PRIMARY)
        }
    }

    private fun onCancelClick() {
        dismiss()
    }

    private fun onSelectClick() {
        if (selected in 0 until options.size) {
            val selection = selected
            // The listener runs after the dialog is dismissed, using the index captured before
            // dismissing.
            dismiss()
            listener?.onSelect(selection, options[selection])
        }
    }
}
