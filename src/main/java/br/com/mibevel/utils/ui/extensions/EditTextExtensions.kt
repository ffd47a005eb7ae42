package br.com.mibevel.utils.ui.extensions

import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout

/**
 * Checks the text against each rule in turn: the first rule that fails puts its message (same
 * position) as the field's error, on its TextInputLayout when it has one; none failing clears the
 * error. Gives isValid and this field's result, so a form chains its fields.
 */
fun TextView.validate(validators: Array<(CharSequence) -> Boolean>, isValid: Boolean, messages: Array<String>): Boolean {
    val failed = validators.indexOfFirst { !it(text ?: "") }
    val error = if (failed < 0) null else messages.getOrElse(failed) { "" }
    val layout = getTextInputLayout()
    if (layout != null) layout.error = error else this.error = error
    return isValid && failed < 0
}

fun TextView.validate(validators: Array<(CharSequence) -> Boolean>, isValid: Boolean, message: Array<Int>): Boolean =
    validate(validators, isValid, message.map { context.getString(it) }.toTypedArray())

fun TextView.validate(validators: Array<(CharSequence) -> Boolean>, isValid: Boolean, @StringRes vararg message: Int): Boolean =
    validate(validators, isValid, message.toTypedArray())

fun TextView.validate(validator: (CharSequence) -> Boolean, isValid: Boolean, @StringRes message: Int): Boolean =
    validate(arrayOf(validator), isValid, message)

/**
 * The TextInputLayout the field sits in (its parent or grandparent), if any.
 */
fun TextView.getTextInputLayout(): TextInputLayout? =
    parent as? TextInputLayout ?: parent?.parent as? TextInputLayout

/**
 * The hint shown for the field: its TextInputLayout's, or its own.
 */
fun TextView.getLayoutHint(): CharSequence? = getTextInputLayout()?.hint ?: hint

fun TextView.setLayoutHint(hint: CharSequence?) {
    val layout = getTextInputLayout()
    if (layout != null) layout.hint = hint else this.hint = hint
}
