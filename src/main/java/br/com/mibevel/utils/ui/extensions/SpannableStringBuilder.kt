package br.com.mibevel.utils.ui.extensions

import android.text.Spanned

/**
 * android.text.SpannableStringBuilder with append(text, span), which marks just the appended text.
 */
class SpannableStringBuilder : android.text.SpannableStringBuilder() {
    fun append(text: CharSequence, span: Any): SpannableStringBuilder {
        append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
