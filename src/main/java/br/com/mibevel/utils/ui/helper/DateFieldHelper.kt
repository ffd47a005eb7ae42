/*
 * Validates text typed into date fields by parsing it with DateFormatter; null input and text that
 * does not parse are rejected.
 */
package br.com.mibevel.utils.ui.helper

import br.com.mibevel.utils.ui.formatter.DateFormatter
import kotlin.jvm.JvmStatic
import org.joda.time.DateTime

object DateFieldHelper {

    @JvmStatic
    fun isValidDate(input: CharSequence?): Boolean {
        if (input == null) {
            return false
        }

        return DateFormatter.parse(input.toString(), DateFormatter.InputFormat.DATE_ONLY)?.let { true } ?: false
    }


    @JvmStatic
    fun isValidBirthDate(input: CharSequence?): Boolean {
        if (input == null) {
            return false
        }

        return DateFormatter.parse(input.toString(), DateFormatter.InputFormat.DATE_ONLY)?.let {
            // A parsed birth date passes only when DateFormatter.isFuture returns false for it.
            !DateFormatter.isFuture(it)
        } ?: false
    }

    @JvmStatic
    fun isValidMask(input: CharSequence?): Boolean {
        // Only counts characters: "12/05/1990" leaves eight digits and passes without being
        // parsed, while null becomes the text "null" and fails.
        return input.toString()
                .replace("/", "")
                .length == 8
    }

    fun isValidCardValidate(input: CharSequence?): Boolean {
        if (input == null) {
            return false
        }

        return DateFormatter.parse(input.toString(), DateFormatter.InputFormat.DATE_CARD)?.let {
            // The card stays valid through the last day of its month, since both sides are cut to
            // the start of the day before comparing.
            DateTime(it).dayOfMonth().withMaximumValue().withTimeAtStartOfDay() >= DateTime.now().withTimeAtStartOfDay()
        } ?: false
    }
}
