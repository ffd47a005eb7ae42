/*
 * Holds named Int codes, with NONE as -1 apart from the positive codes.
 */
package br.com.mibevel.provider.enumeration

object DigitalsPaymentType {
    const val NONE = -1
    const val PIX: Int = 21
    const val AME: Int = 24
    const val ADDI: Int = 27
    const val PLACETOPAY = 29
    const val WEBPAY = 30
}
