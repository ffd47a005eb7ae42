package br.com.mibevel.base

import android.content.Intent
import android.os.Bundle
import br.com.mibevel.base.interfaces.CheckoutInterface
import br.com.mibevel.base.widget.MibevelCheckoutController
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * Runs the checkout's steps in order, each its fragment under the step bar. A step without a
 * fragment is passed over; a tap on the bar opens a step once the cart completes the ones before.
 */
class CheckoutActivity : MibevelBaseActivity(), MibevelCheckoutController.Listener {

    private val checkout: CheckoutInterface by lazy { CheckoutInterface.getInstance() }

    lateinit var checkoutController: MibevelCheckoutController
        private set

    private var step = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
        setDisplayHomeAsUpEnabled(true)
        checkoutController = findViewById(R.id.checkout_steps)
        checkoutController.listener = this
        checkoutController.setCheckout(checkout)
        showStep(savedInstanceState?.getInt(STEP) ?: 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STEP, step)
    }

    fun goToNextStep() = showStep(step + 1)

    override fun setClickStep(step: Int) {
        val cart = CartRepository.instance.cart ?: return
        if ((0 until step).all { checkout.isStepComplete(it, cart) }) showStep(step)
    }

    /**
     * The screens the steps open answer here: each answer goes on to the step's fragment.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.checkout_container)?.onActivityResult(requestCode, resultCode, data)
    }

    private fun showStep(first: Int) {
        for (next in first until checkout.totalSteps()) {
            val fragment = checkout.getStepFragment(next) ?: continue
            step = next
            title = checkout.getStepTitle(next)
            checkoutController.currentStep = next
            supportFragmentManager.beginTransaction().replace(R.id.checkout_container, fragment).commit()
            return
        }
        finish()
    }

    companion object {
        private const val STEP = "CheckoutStep"
    }
}
