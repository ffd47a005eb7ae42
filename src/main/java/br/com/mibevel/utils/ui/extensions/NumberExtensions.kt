package br.com.mibevel.utils.ui.extensions

import android.content.res.Resources
import android.view.View
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import kotlin.math.roundToInt

/**
 * Density-independent pixels to pixels.
 */
fun Int.getPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()

val Int.px: Int
    @JvmName("pxOf") get() = getPx()

fun View.getPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

fun Float.toCurrency(): String = PriceFormatter.format(this)

/**
 * Reads a price typed as currency ("R$ 12,34") from its digits, the last two being the cents.
 */
fun String.toCurrencyFloat(): Float = filter { it.isDigit() }.toBigDecimalOrNull()?.movePointLeft(2)?.toFloat() ?: 0f

fun Float.toCents(): Int = (this * 100).roundToInt()

fun Int.toFloatCents(): Float = this / 100f
