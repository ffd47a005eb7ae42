package br.com.mibevel.brandspage.utils

import java.text.Normalizer

private val REGEX_UNACCENT = "\\p{InCombiningDiacriticalMarks}+".toRegex()

/**
 * Remove dos caracteres de uma string tais como `É`, `Í`, `Ç`, etc e retorna tais caracteres sem acentos.
 * Para observar os caracteres suportados o método [Normalizer.normalize] entenda o padrão utilizado `NFD`.
 * Para remover os acentos é utilizado o [REGEX_UNACCENT].
 */
fun CharSequence.unaccent(): String {
    // NFD splits an accented letter into its base letter plus combining marks, so "É" becomes "E"
    // plus a mark that the regex then removes.
    val temp = Normalizer.normalize(this, Normalizer.Form.NFD)
    return REGEX_UNACCENT.replace(temp, "")
}
