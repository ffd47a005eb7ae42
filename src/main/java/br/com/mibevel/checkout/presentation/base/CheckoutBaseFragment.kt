/*
 * Gives each checkout step access to its host activity and checkout controller. Every call reaches
 * CheckoutActivity, which decides what the next step is.
 */
package br.com.mibevel.checkout.presentation.base

import br.com.mibevel.base.CheckoutActivity
import br.com.mibevel.base.widget.MibevelCheckoutController
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.utils.ui.MibevelBaseFragment

/**
 * A step of the checkout, shown by CheckoutActivity.
 */
open class CheckoutBaseFragment : MibevelBaseFragment(), CheckoutBaseContract.View {

    /**
     * Throws when the fragment is not attached or its activity is not a CheckoutActivity.
     */
    private val host: CheckoutActivity
        get() = requireActivity() as CheckoutActivity

    val checkoutController: MibevelCheckoutController
        get() = host.checkoutController

    /**
     * Read from the shared instance on each access.
     */
    val cardController: CardController
        get() = CardController.getInstance()

    /**
     * Unlike host, this does nothing when the fragment has no CheckoutActivity.
     */
    override fun goToNextStep() {
        (activity as? CheckoutActivity)?.goToNextStep()
    }

    override fun updateCheckoutStep() {
        (activity as? CheckoutActivity)?.checkoutController?.updateSteps()
    }
}
