/*
 * Describes checkout as a numbered sequence of steps, each with a title, icon, optional fragment
 * and a completion check against a cart, and exposes a payment manager.
 */
package br.com.mibevel.base.interfaces

import android.graphics.drawable.Drawable

import androidx.fragment.app.Fragment

import br.com.mibevel.base.checkout.CheckoutController
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.MibevelApplication

interface CheckoutInterface {
	fun getPaymentManager(): CheckoutPaymentManager

	fun totalSteps(): Int
	fun isStepComplete(step: Int, cart: Cart): Boolean
	fun getStepTitle(step: Int): String
	fun getStepDrawable(step: Int): Drawable
	fun getStepFragment(step: Int): Fragment?

	companion object {

		const val CREATE_INSTANCE = "CreateCheckoutInstance"

		// Default step indices, in order from 0 to 3.
		const val DEFAULT_STEP_PROFILE = 0
		const val DEFAULT_STEP_ADDRESS = 1
		const val DEFAULT_STEP_PAYMENT = 2
		const val DEFAULT_STEP_RESUME = 3

		// Asks the CUSTOM_CHECKOUT module for an object built under CREATE_INSTANCE; if there is
		// no module or the result is not a CheckoutInterface, it falls back to a
		// CheckoutController built from the application instance.
		fun getInstance(): CheckoutInterface {
			return Controller.getModuleInterface(ModuleName.CUSTOM_CHECKOUT)
							?.createObject(CREATE_INSTANCE, null) as? CheckoutInterface
					?: CheckoutController(MibevelApplication.getInstance())
		}

	}


}
