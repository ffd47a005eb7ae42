/*
 * Describes the four checkout steps for the CheckoutInterface: for each step constant it gives a
 * drawable, a title, a fragment, and whether a Cart has finished that step. Every method branches
 * on the same four constants. An unknown step gets a placeholder drawable, the empty string
 * resource, a null fragment and "not complete". The completion checks read the cart's client, its
 * selected shipping address and its per-seller freights. Payment completion is delegated to the
 * CheckoutPaymentManager singleton. The store country is read once, when the object is built, and
 * it picks the Ecuador variants of the profile fragment and the address rule.
 */
package br.com.mibevel.base.checkout

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import br.com.mibevel.base.R
import br.com.mibevel.base.fragment.CheckoutResumeFragment
import br.com.mibevel.base.interfaces.CheckoutInterface
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.presentation.address.CheckoutAddressFragment
import br.com.mibevel.checkout.presentation.payment.CheckoutPaymentFragment
import br.com.mibevel.checkout.presentation.profile.CheckoutProfileForeignFragment
import br.com.mibevel.checkout.presentation.profile.CheckoutProfileFragment
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CountryCode
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.service.singleton.StoreConfig

open class CheckoutController(val context: Context) : CheckoutInterface {

    /**
     * Computed once at construction. A missing store preference or country code compares as "" and
     * counts as not Ecuador, and later changes to StoreConfig are not seen by this instance.
     */
    private val isECUCountry = (StoreConfig.storePreferenceData?.countryCode ?: "") == CountryCode.ECU.name

    override fun getStepDrawable(step: Int): Drawable {
        return when (step) {
            // The !! turns a resource that can't be loaded into a NullPointerException instead of
            // a null drawable.
            CheckoutInterface.DEFAULT_STEP_PROFILE -> ContextCompat.getDrawable(context, R.drawable.widget_checkout_profile_state)!!
            CheckoutInterface.DEFAULT_STEP_ADDRESS -> ContextCompat.getDrawable(context, R.drawable.widget_checkout_address_state)!!
            CheckoutInterface.DEFAULT_STEP_PAYMENT -> ContextCompat.getDrawable(context, R.drawable.widget_checkout_payment_state)!!
            CheckoutInterface.DEFAULT_STEP_RESUME -> ContextCompat.getDrawable(context, R.drawable.widget_checkout_resume_state)!!
            else -> ContextCompat.getDrawable(context, R.drawable.product_not_found)!!
        }
    }

    override fun getStepTitle(step: Int): String =
            when (step) {
                CheckoutInterface.DEFAULT_STEP_PROFILE -> context.getString(R.string.action_checkout_profile)
                CheckoutInterface.DEFAULT_STEP_ADDRESS -> context.getString(R.string.action_checkout_address)
                CheckoutInterface.DEFAULT_STEP_PAYMENT -> context.getString(R.string.action_checkout_payment)
                CheckoutInterface.DEFAULT_STEP_RESUME -> context.getString(R.string.action_checkout_resume)
                else -> context.getString(R.string.empty)
            }

    /**
     * Returns null for any step outside the four constants, so callers must handle a missing
     * fragment.
     */
    override fun getStepFragment(step: Int): Fragment? {
        return when (step) {
            // Ecuador stores get the foreign profile form; every other country, including an
            // unknown one, gets the default form.
            CheckoutInterface.DEFAULT_STEP_PROFILE -> if (isECUCountry) {
                CheckoutProfileForeignFragment.newInstance()
            } else {
                CheckoutProfileFragment.newInstance()
            }
            CheckoutInterface.DEFAULT_STEP_ADDRESS -> CheckoutAddressFragment.newInstance()
            CheckoutInterface.DEFAULT_STEP_PAYMENT -> CheckoutPaymentFragment.newInstance()
            CheckoutInterface.DEFAULT_STEP_RESUME -> CheckoutResumeFragment.newInstance()
            else -> null
        }
    }

    /**
     * Fixed at 4, matching the four constants handled in each when; adding a step means changing
     * this count and every branch together.
     */
    override fun totalSteps(): Int {
        return 4
    }

    override fun isStepComplete(step: Int, cart: Cart): Boolean {
        return when (step) {
            CheckoutInterface.DEFAULT_STEP_PROFILE -> isProfileComplete(cart)
            CheckoutInterface.DEFAULT_STEP_ADDRESS -> isAddressComplete(cart)
            CheckoutInterface.DEFAULT_STEP_PAYMENT -> isPaymentComplete(cart)
            CheckoutInterface.DEFAULT_STEP_RESUME -> isResumeComplete(cart)
            else -> false
        }
    }

    override fun getPaymentManager(): CheckoutPaymentManager {
        return CheckoutPaymentManager.getInstance()
    }

    /**
     * Profile must have:
     * -document (when the store requires it)
     * -firstName
     * -lastName
     * -phone
     */
    open fun isProfileComplete(cart: Cart): Boolean {
        val hasDocument = StoreConfig.getBoolean(ConfigurationEnum.hasDocument)
        val needDocument = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)
        // Gives false only when the store uses documents, requires them, a client exists and its
        // document is empty. For example, hasDocument true, disableMandatoryDocument false and
        // document "" gives false. With no client it stays true, but the return below still fails
        // on the null client.
        val documentOk = !(hasDocument && needDocument && cart.client != null && TextUtils.isEmpty(cart.client!!.document))
        return cart.client != null &&
                documentOk &&
                !TextUtils.isEmpty(cart.client!!.firstName) &&
                !TextUtils.isEmpty(cart.client!!.lastName) &&
                !TextUtils.isEmpty(cart.client!!.phone)
    }

    /**
     * Address must have:
     * -address
     * -number
     * -neighbourhood (except in Ecuador)
     * -state
     * -freight selected
     */
    open fun isAddressComplete(cart: Cart): Boolean {
        // If shipping or selectedAddress is null, the let is skipped and the ?: below returns
        // false.
        cart.shipping?.selectedAddress?.let {
            val address = it.street
            val number = it.number
            val neighborhood = it.neighborhood
            val state = it.state

            // Example: street, number and state filled but neighborhood empty is incomplete
            // outside Ecuador and passes in Ecuador.
            val isIncomplete = address.isNullOrEmpty() || number.isNullOrEmpty() || (!isECUCountry && neighborhood.isNullOrEmpty()) || state.isNullOrEmpty()

            if (isIncomplete) {
                return false
            }

            //check if has freight selected
            cart.let { cart ->
                val freights = FreightBySellerV2.create(cart)

                // An empty list is treated as incomplete, because all() on an empty list would
                // return true.
                return if (freights.isEmpty()) {
                    false
                } else {
                    // Every seller's freight must report a valid selection; one bad seller fails
                    // the step.
                    freights.all { freight -> freight.isSelectedValidRecursive() }
                }
            }
        } ?: return false
    }

    /**
     * Goes through getPaymentManager(), so a subclass can swap the manager by overriding that
     * method.
     */
    open fun isPaymentComplete(cart: Cart): Boolean {
        return getPaymentManager().isCartWithCompletePayment(cart)
    }

    /**
     * The resume step never reports complete unless a subclass overrides this.
     */
    open fun isResumeComplete(cart: Cart): Boolean {
        return false
    }
}
