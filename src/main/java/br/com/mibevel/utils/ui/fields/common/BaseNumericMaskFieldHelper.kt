package br.com.mibevel.utils.ui.fields.common

import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.helper.Mask

/**
 * Digits typed into a mask ('#' takes a digit, other characters are put in); the raw value is the
 * text without the mask. Valid once the mask is filled (any length with an empty mask); filling it
 * calls the complete listener.
 */
open class BaseNumericMaskFieldHelper(field: EditText, hint: String?, private var pattern: String) : BaseFieldHelper(field, hint) {

    constructor(field: EditText, pattern: String) : this(field, field.getLayoutHint()?.toString(), pattern)

    var errorDoesNotMatch: String = getString(R.string.error_field_does_not_match)

    private var watcher: TextWatcher? = null

    override var rawValue: String?
        get() = Mask.unmask(editText.text.toString())
        set(value) {
            watcher?.let { editText.removeTextChangedListener(it) }
            editText.setText(Mask.apply(pattern, value ?: ""))
            watcher?.let { editText.addTextChangedListener(it) }
        }

    init {
        field.inputType = InputType.TYPE_CLASS_NUMBER
        changeMask(pattern)
    }

    fun changeMask(pattern: String) {
        watcher?.let { editText.removeTextChangedListener(it) }
        this.pattern = pattern
        watcher = Mask.create(pattern, editText, object : Mask.Callback {
            override fun onTextReachMaxSize() {
                onComplete?.invoke()
            }
        }).also { editText.addTextChangedListener(it) }
    }

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> =
        super.getValidateConditions() + arrayOf({ it: CharSequence -> pattern.isEmpty() || it.length == pattern.length })

    override fun getValidateErrors(): Array<String> = super.getValidateErrors() + errorDoesNotMatch
}
