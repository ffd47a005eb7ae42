package br.com.mibevel.utils.ui.fields.common

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.toCurrencyFloat
import br.com.mibevel.utils.ui.formatter.PriceFormatter

/**
 * A price typed as digits that fill in from the cents ("1", "12", "123" read R$ 0,01, R$ 0,12,
 * R$ 1,23), shown in the store's currency.
 */
open class BasePriceFieldHelper(private val field: EditText) {

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            val text = s?.toString() ?: ""
            val formatted = if (text.none { it.isDigit() }) "" else PriceFormatter.format(text.toCurrencyFloat())
            if (formatted != text) {
                field.removeTextChangedListener(this)
                field.setText(formatted)
                field.setSelection(formatted.length)
                field.addTextChangedListener(this)
            }
        }
    }

    init {
        field.inputType = InputType.TYPE_CLASS_NUMBER
        field.addTextChangedListener(watcher)
    }

    /**
     * Takes a price as the field shows it.
     */
    fun setRawValue(value: String?) {
        field.setText(value ?: "")
    }

    /**
     * Null while the field is empty.
     */
    fun getRawValueFloat(): Float? = field.text?.toString()?.takeIf { text -> text.any { it.isDigit() } }?.toCurrencyFloat()
}
