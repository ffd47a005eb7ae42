/*
 * Base for the card payment fragments. It gives them the hosting activity as the shared payment
 * data and lets them move the flow forward.
 */
package br.com.mibevel.store.lojaspompeia.card.presentation.payment.base

import br.com.mibevel.store.lojaspompeia.card.presentation.payment.PompeiaCardPaymentActivity
import br.com.mibevel.store.lojaspompeia.card.presentation.payment.PompeiaCardPaymentContract
import br.com.mibevel.utils.ui.MibevelBaseFragment

abstract class PompeiaCardPaymentBaseFragment : MibevelBaseFragment() {
  /**
   * Checked on each read. It throws RuntimeException naming the host class when the activity is
   * null or does not implement Data.
   */
  protected val dataInterface: PompeiaCardPaymentContract.Data
    get() = this.activity as? PompeiaCardPaymentContract.Data
      ?: throw RuntimeException("${activity?.javaClass?.simpleName} does not implement PompeiaCardPaymentContract.Data")

  /**
   * asks the hosting payment activity, if any, to move on to the next step
   */
  protected fun nextStep() {
    (activity as? PompeiaCardPaymentActivity)?.nextStep()
  }
}
