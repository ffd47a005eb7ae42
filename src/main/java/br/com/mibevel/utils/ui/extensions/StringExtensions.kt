package br.com.mibevel.utils.ui.extensions

/**
 * A Brazilian CPF: eleven digits (the mask's dots and dash are ignored), not all the same, whose
 * last two are its check digits.
 */
fun String.isValidCPF(): Boolean {
    val digits = filter { it.isDigit() }.map { it - '0' }
    if (digits.size != 11 || digits.distinct().size == 1) return false
    fun checkDigit(count: Int) = (0 until count).sumOf { digits[it] * (count + 1 - it) } * 10 % 11 % 10
    return checkDigit(9) == digits[9] && checkDigit(10) == digits[10]
}
