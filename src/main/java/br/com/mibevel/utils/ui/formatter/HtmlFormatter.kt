package br.com.mibevel.utils.ui.formatter

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Patterns

object HtmlFormatter {

    /**
     * Convert new lines `\n` to html line breaks `<br />`.
     */
    @JvmStatic
    fun nl2br(input: String): String {
        return input.replace("\n", "<br/>")
    }

    /**
     * Convert EMAIL_ADDRESS strings to clickable links.
     */
    fun email2link(input: String): String {
        return Patterns.EMAIL_ADDRESS.toRegex()
            .replace(input) { "<a href=\"mailto:${it.value}\">${it.value}</a>" }
    }

    /**
     * Convert PHONE patterns to clickable links.
     */
    fun telephone2link(input: String): String {
        // Matches a run that starts with a digit, "+" or "(" and ends with a digit, at least 8
        // characters long, such as "(11) 5555-1234".
        return Regex("[\\d+(][\\d\\- ()]{6,}[\\d]")
            .replace(input) { "<a href=\"tel:${it.value}\">${it.value}</a>" }
    }

    /**
     * Sanatize html to display in Textviews.
     */
    fun format(text : String) : Spanned = format(text, DEFAULT_HTML_FLAGS)

    /**
     * Html.FROM_HTML_MODE_LEGACY exists only from API 24 (N). Older devices get 0, which the pre-N
     * branch of format ignores anyway.
     */
    private val DEFAULT_HTML_FLAGS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.FROM_HTML_MODE_LEGACY else 0

    /**
     * Sanatize html to display in Textviews. Follows the flags of [android.text.Html.FROM_HTML_XXXX][Html.FROM_HTML_ALGORITHM_LITERAL]
     */
    fun format(text : String, flag : Int): Spanned {
        // fromHtml(String, Int) exists only from API 24. Older versions use the one-argument
        // overload, so flag has no effect there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, flag)
        } else {
            Html.fromHtml(text)
        }
    }
}
