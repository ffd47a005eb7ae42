package br.com.mibevel.base.widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import br.com.mibevel.utils.ui.extensions.validate

/**
 * A field whose text is picked from a list, shown when the field is touched; nothing is typed.
 */
class MibevelSpinner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.autoCompleteTextViewStyle
) : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    init {
        inputType = InputType.TYPE_NULL
        keyListener = null
        threshold = 0
        setOnClickListener { showDropDown() }
        setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showDropDown() }
    }

    fun setList(list: List<String?>) {
        setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, list.map { it ?: "" }))
    }

    /**
     * Shows the item without filtering the list by it.
     */
    fun setText(text: String?) {
        setText(text, false)
    }

    /**
     * Valid once an item is picked; otherwise the message is the field's error.
     */
    fun validate(@StringRes message: Int): Boolean = validate({ it.isNotEmpty() }, true, message)
}
