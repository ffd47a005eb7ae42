/*
 * Reuses the summary extract adapter for this screen's installment list, narrowing its listener to
 * a type the payment detail activity implements.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.detail.payment

import br.com.mibevel.store.lojaspompeia.card.presentation.summary.extract.PompeiaCardSummaryExtractAdapter
import br.com.mibevel.store.lojaspompeia.card.presentation.summary.extract.PompeiaCardSummaryExtractAdapterSimple

class PompeiaCardPaymentDetailInstallmentAdapter(listener: Listener)
    : PompeiaCardSummaryExtractAdapterSimple(listener)
{
    interface Listener : PompeiaCardSummaryExtractAdapter.Listener
}
