/*
 * Turns Float amounts into currency text for the locale returned by LocaleHelper.getCurrency(),
 * with or without the symbol, and strips or splits price strings that are already formatted. Every
 * call builds its own NumberFormat, so calls share no state, and the Context overloads only
 * forward to the overloads without it.
 */
package br.com.mibevel.utils.ui.formatter

import android.content.Context
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

object PriceFormatter {
    @JvmStatic
    @Deprecated("Does not neeed context anymore", ReplaceWith("PriceFormatter.format(value)", "br.com.mibevel.utils.ui.formatter.PriceFormatter"))
    fun format(context: Context, value: Float): String = format(value)

    @JvmStatic
    fun format(value: Float): String {
        return LocaleHelper.getCurrency().let { locale ->
            NumberFormat.getCurrencyInstance(locale)
                    .run {
                        if (value >= 0) {
                            StringBuilder(this.format(value))
                                .insert(this.currency.getSymbol(locale).length, "")
                                .toString()
                        } else {
                            StringBuilder(this.format(value))
                                .insert(this.currency.getSymbol(locale).length + 1, "")
                                .toString()
                        }
                    }
        }
    }

    @JvmStatic
    fun formatWithFree(context: Context, value: Float): String {
        return when (value) {
            // Only an exact zero shows the localized label_free text; every other value, negatives
            // included, goes through format(value).
            0.0f -> context.getString(R.string.label_free)
            else -> format(value)
        }
    }

    @JvmStatic
    @Deprecated("Does not neeed context anymore", ReplaceWith("PriceFormatter.format(value,currency)", "br.com.mibevel.utils.ui.formatter.PriceFormatter"))
    fun format(context: Context, value: Float, currency: Boolean): String = format(value, currency)

    @JvmStatic
    fun format(value: Float, currency: Boolean): String {
        return if (currency) {
            format(value)
        } else {
            (NumberFormat.getCurrencyInstance(LocaleHelper.getCurrency()) as DecimalFormat).let {
                // Clearing only the positive prefix drops the symbol from non-negative amounts,
                // while negative ones keep the format's negative prefix.
                it.positivePrefix = ""
                it.format(value)
            }
        }
    }

    @JvmStatic
    fun removeFormatterMoney(value: String): String {
        // Removes every R, dollar sign, comma and dot before trimming, so "R$ 1.234,56" becomes
        // "123456" with the cents digits kept.
        return value.replace("""[R$,.]""".toRegex(), "").trim()
    }

    // when the value holds more than one price (from price to price)
    @JvmStatic
    fun format(value: String?): List<String>? {
        // Null gives null; otherwise R, dollar signs and every lowercase a are deleted, and the
        // trimmed rest is split wherever two spaces meet.
        value ?: return null

        val string = value.replace("""([R$]|a)""".toRegex(), "")
        return string.trim().split("  ")
    }

    @JvmStatic
    fun format_2(value: String): String {
        // Joins the symbol and the value with one space and does not reformat the number.
        return "${Currency.getInstance(LocaleHelper.getCurrency()).symbol} $value"
    }
}
