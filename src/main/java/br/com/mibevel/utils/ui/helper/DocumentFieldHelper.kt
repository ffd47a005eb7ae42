/*
 * Checks the two mod-11 check digits of a 14-character CNPJ after Mask.unmask.
 */
package br.com.mibevel.utils.ui.helper

object DocumentFieldHelper {

    fun unmask(document: CharSequence): String {
        return Mask.unmask(document.toString())
    }

    fun isCNPJ(document: CharSequence): Boolean {
        val cnpj = unmask(document).toCharArray()

        if (cnpj.size != 14) {
            return false
        }

        // One table serves both sums: shifted by one it weights the first twelve digits for d1,
        // and its trailing 0 cancels the thirteenth; unshifted it weights all thirteen for d2.
        val multiplicador1 = intArrayOf(6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2, 0)


        var d1 = 0
        var d2 = 0

        for (i in 0 until 13) {
            val num = Character.getNumericValue(cnpj[i])
            d1 += num * multiplicador1[i + 1]
            d2 += num * multiplicador1[i]
        }

        if (d1 == 0) {
            return false
        }

        val i = d1 % 11
        val j = d2 % 11

        // A remainder of 0 or 1 gives digit 0; a remainder of 5 gives 6.
        val dv1 = if (i < 2) 0 else 11 - i
        val dv2 = if (j < 2) 0 else 11 - j
        return (Character.getNumericValue(cnpj[12]) == dv1 && Character.getNumericValue(cnpj[13]) == dv2)
    }
}
