/*
 * Date field helper on a "##/##/####" pattern: rawValue is stored in DATE_ONLY form and read back
 * as ISO 8601, and validation appends a parse check and an optional not-in-future check.
 * parseDate, used by the getter and by both checks, rejects years starting with "00" before
 * calling DateFormatter.
 */
package br.com.mibevel.utils.ui.fields.common

import android.widget.EditText

import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.formatter.DateFormatter

import java.util.Date

open class BaseDateFieldHelper @JvmOverloads constructor(field: EditText, hint: String? = field.getLayoutHint()?.toString()) : BaseNumericMaskFieldHelper(field, hint, "##/##/####") {

    var errorInvalidDate: String = ""
    var errorFutureDate: String = ""
    /**
     * When false, the second check always passes; when true, it fails for a date that is in the
     * future or does not parse.
     */
    var disableFutureDate: Boolean = false

    override var rawValue: String?
    set(value) {
        // Incoming text goes through DateFormatter's default parse, not parseDate, and is stored
        // in DATE_ONLY form.
        super.rawValue = DateFormatter.format(this.field.context, DateFormatter.parse(value), DateFormatter.Type.DATE_ONLY)
    }

    get() {
        return DateFormatter.format(this.field.context, parseDate(this.field.text), DateFormatter.Type.ISO8601)
    }

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        val requiredErrors = super.getValidateConditions()
        val localErrors = arrayOf<(CharSequence) -> Boolean>({ value ->
            parseDate(value) != null
        }, { value ->
            disableFutureDate.not() || parseDate(value)?.let { date -> DateFormatter.isFuture(date) }?.not() ?: false
        })

        return requiredErrors.toMutableList()
                .apply {
                    addAll(localErrors)
                }.toTypedArray()
    }

    override fun getValidateErrors(): Array<String> {
        val requiredErrors = super.getValidateErrors()
        val localErrors = arrayOf(errorInvalidDate, errorFutureDate)

        return requiredErrors.toMutableList()
                .apply {
                    addAll(localErrors)
                }.toTypedArray()
    }

    companion object {

        fun parseDate(date: CharSequence?): Date? {
            // Years starting with "00" are rejected
            try {
                // Text with fewer than three parts, or a one-character year, throws an index error
                // that is swallowed, so it falls through to DateFormatter.parse; "01/02/0099"
                // instead returns null here.
                date?.split("/")?.let {
                    it[2]?.let {
                        val y1 = it[0]
                        val y2 = it[1]

                        if (y1.toString() =="0" && y2.toString() =="0") {
                            return null
                        }
                    }
                }
            } catch (ex: Exception) { }

            return DateFormatter.parse(date?.toString(), DateFormatter.InputFormat.DATE_ONLY)
        }
    }
}
