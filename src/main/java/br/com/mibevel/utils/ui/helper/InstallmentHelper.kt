/*
 * Builds installment display text and adds an interest suffix from a string resource only when the
 * rate is above zero. Both methods format the rate the same way: a whole-number rate loses its
 * decimal part, and any other rate uses Float.toString.
 */
package br.com.mibevel.utils.ui.helper

import android.content.Context
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import java.text.DecimalFormat

object InstallmentHelper {
  fun putInstallmentInterestText(context: Context, installment: Installment?, text: String): String {
    var resultText: String = text
    // A null installment returns the caller's text unchanged, with no interest suffix.
    if (installment == null) { return resultText }
    var interestStr: String = installment.rate.toString()


    if (installment.rate > 0f) {
      // A rate of 2.0 becomes "2" through the "#" pattern, while 1.5 keeps its toString form
      // "1.5".
      if (installment.rate % 1 == 0f) {
        interestStr = DecimalFormat("#").format(installment.rate)
      }

      resultText += " " + context.getString(R.string.label_product_installments_interest, interestStr)
    }

    return resultText
  }

  fun getFormattedInstallment(context: Context, installment: Installment): String {
    var installmentText = context.getString(
        R.string.label_product_installments,
        installment.count,
        PriceFormatter.format(installment.value))

    if(installment.rate > 0f) {
      val interest = when (installment.rate % 1 == 0f) {
        true -> DecimalFormat("#").format(installment.rate)
        else -> installment.rate.toString()
      }

      installmentText += " " + context.getString(R.string.label_product_installments_interest, interest)
    }

    return installmentText
  }
}
