/*
 * Wraps an EditText as a FieldHelper whose raw value is the field's text. The layout hint is
 * rebuilt from hint, isRequired and hideRequiredMark whenever any of them changes. isValid passes
 * the text to the validate extension with two parallel arrays, conditions and their messages,
 * which subclasses extend by appending an entry to each at the same position. onComplete holds a
 * listener for subclasses to call.
 */
package br.com.mibevel.utils.ui.fields.common

import android.widget.EditText
import androidx.annotation.StringRes
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.setLayoutHint
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.fields.FieldHelper

/**
 * A field checked by getValidateConditions, each paired by position with its message in
 * getValidateErrors. A field that is not required is valid while empty. While required, the hint
 * ends with " *" unless hideRequiredMark.
 */
open class BaseFieldHelper(protected val field: EditText, hint: String?) : FieldHelper() {

    override val editText: EditText
        get() = this.field

    var hint: String? = hint
        @JvmName("assignHint") set(value) {
            field = value
            updateHint()
        }

    /**
     * getValidateErrors reads this on every call, so a new message applies at the next validation.
     */
    var errorIsRequiredField: String = getString(R.string.error_required_field)

    protected var onComplete: (() -> Unit)? = null

    override var isRequired: Boolean = false
        set(value) {
            field = value
            updateHint()
        }

    override var hideRequiredMark: Boolean = false
        set(value) {
            field = value
            updateHint()
        }

    override var rawValue: String?
        get() = editText.text?.toString()
        set(value) {
            editText.setText(value)
        }

    /**
     * Runs after the property initialisers, so the first hint is built with isRequired and
     * hideRequiredMark both false.
     */
    init {
        updateHint()
    }

    protected fun getString(@StringRes res: Int): String = field.context.getString(res)

    open fun getValidateConditions(): Array<(CharSequence) -> Boolean> = arrayOf({ it.isNotEmpty() })

    open fun getValidateErrors(): Array<String> = arrayOf(errorIsRequiredField)

    override fun isValid(last: Boolean): Boolean {
        val optionalAndEmpty = !isRequired && editText.text.isNullOrEmpty()
        return editText.validate(if (optionalAndEmpty) emptyArray() else getValidateConditions(), last, getValidateErrors())
    }

    override fun setHint(hint: String?) {
        this.hint = hint
    }

    override fun setOnCompleteListener(callback: (() -> Unit)?) {
        onComplete = callback
    }

    private fun updateHint() {
        // With no hint the layout hint is left untouched.
        val hint = hint ?: return
        editText.setLayoutHint(if (isRequired && !hideRequiredMark) "$hint *" else hint)
    }
}
