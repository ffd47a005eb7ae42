/*
 * Fills its views from the cart held in CartRepository on every resume, then places the order
 * through CartService. Deliveries come from FreightBySellerV2 groups flattened with their
 * subgroups; they feed both the delivery text and the date of the bank-slip alert. On success the
 * order goes on as JSON extras and the host activity finishes. A 409 answer opens
 * BankSlipAlertDialog; any other error goes to showError.
 */
package br.com.mibevel.base.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.UnavailableProductsAdapter
import br.com.mibevel.base.dialog.BankSlipAlertDialog
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.base.widget.MibevelCheckoutController
import br.com.mibevel.base.widget.SlipBankAlert
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment
import br.com.mibevel.checkout.presentation.digitalsPayment.DigitalsPaymentActivity
import br.com.mibevel.provider.enumeration.DigitalsPaymentType
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Payment
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.formatter.FreightFormatter
import com.google.gson.Gson

/**
 * The checkout's last step: the order as it will be placed (client, address, deliveries, items and
 * totals). Confirming places it and hands it on to the order-placed screen, or to the screen of
 * its digital payment.
 */
class CheckoutResumeFragment : CheckoutBaseFragment() {

    /**
     * Views bound in onCreateView and filled by show.
     */
    private lateinit var client: TextView
    private lateinit var address: TextView
    private lateinit var delivery: TextView
    private lateinit var items: RecyclerView
    private lateinit var footer: MibevelCartPricesFooter
    private lateinit var slipBankAlert: ViewGroup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_checkout_resume, container, false)
        client = view.findViewById(R.id.checkout_resume_client)
        address = view.findViewById(R.id.checkout_resume_address)
        delivery = view.findViewById(R.id.checkout_resume_delivery)
        items = view.findViewById(R.id.checkout_resume_items)
        footer = view.findViewById(R.id.checkout_resume_footer)
        slipBankAlert = view.findViewById(R.id.checkout_resume_slip_bank_alert)
        items.layoutManager = LinearLayoutManager(context)
        view.findViewById<View>(R.id.checkout_resume_place_order).setOnClickListener { placeOrder() }
        return view
    }

    override fun onResume() {
        super.onResume()
        // When no cart is held, the views keep what they last showed; the checkout step is updated
        // either way.
        CartRepository.instance.cart?.let { show(it) }
        updateCheckoutStep()
    }

    private fun show(cart: Cart) {
        // The first and last names are joined and trimmed, so a first name with no last name gives
        // just that name. The e-mail follows on a second line, and listOfNotNull drops it when
        // null.
        client.text = cart.client?.let { listOfNotNull("${it.firstName.orEmpty()} ${it.lastName.orEmpty()}".trim(), it.email).joinToString("\n") }
        address.text = cart.shipping?.selectedAddress?.stringAddress
        // One line per group with a chosen freight: its description, then the delivery formatted
        // with its selected window.
        delivery.text = delivery(cart).joinToString("\n") { (_, it) -> "${it.description}: ${FreightFormatter.formatFreightDelivery(requireContext(), it, it.selectedDeliveryWindows)}" }
        items.adapter = UnavailableProductsAdapter(cart.items)
        footer.setCart(cart)
        // Cleared first so that repeated resumes don't stack alerts.
        slipBankAlert.removeAllViews()
        if (paysByBankSlip(cart) && !StoreConfig.getString(ConfigurationEnum.bankSlipLessTwoDaysInformer).isNullOrEmpty()) {
            slipBankAlert.addView(SlipBankAlert(requireContext()))
        }
    }

    /**
     * Gathers the methods of every available BankInvoice type. The result is true when any
     * selected method has one of their ids; with no available or no selected methods it is false.
     */
    private fun paysByBankSlip(cart: Cart): Boolean {
        val slips = cart.payment.availablePaymentMethodsList?.filter { it.type == Payment.PaymentType.BankInvoice }?.flatMap { it.paymentMethods.orEmpty() }.orEmpty()
        return cart.payment.selectedPaymentMethods.orEmpty().any { selected -> slips.any { it.id == selected.id } }
    }

    /**
     * A bank slip is not paid in time for a delivery this close: the client changes the dates or
     * the payment.
     */
    private fun showBankSlipAlert(error: MibevelError) {
        // The dialog takes the host activity as a MibevelCheckoutController.Listener; any other
        // host gets no alert.
        val activity = activity as? MibevelCheckoutController.Listener ?: return
        // Date of the first delivery that has a selected window; null when there is no cart or no
        // delivery has one.
        val date = CartRepository.instance.cart?.let { cart -> delivery(cart).firstOrNull { it.second.selectedDeliveryWindows != null } }
            ?.let { FreightFormatter.formatFreightDelivery(requireContext(), it.second, it.second.selectedDeliveryWindows) }
        BankSlipAlertDialog(requireContext(), error.message, date, activity).show()
    }

    /**
     * Each seller group is walked down its subGroup chain, so a group with one subgroup yields two
     * entries. Only groups with a selected freight stay, each paired with that freight.
     */
    private fun delivery(cart: Cart) = FreightBySellerV2.create(cart).flatMap { group -> generateSequence<FreightByGroup>(group) { it.subGroup }.toList() }
        .mapNotNull { group -> group.selected?.let { group to it } }

    private fun placeOrder() {
        showLoadingDialog()
        CartService.getInstance().placeOrder(object : CartCallback.OrderReturn {
            override fun returnSuccess(result: Order) {
                dismissLoadingDialog()
                // The fragment may be detached by the time the answer comes; in that case nothing
                // is started.
                val activity = activity ?: return
                val payload = result.paymentAuthorizationAppCollection?.firstOrNull()?.appPayload
                // With no payload in the first authorization entry, the order is a plain one: the
                // cart is emptied and the placed order is shown. Otherwise the payment screen gets
                // the payload, the order, the first payment type (or NONE) and the milliseconds
                // left until expiresAt; 60000 ms ahead gives 60000.
                if (payload == null) {
                    CartRepository.instance.clearCart()
                    activity.startActivity(Intent(activity, PlaceOrderViewActivity::class.java).putExtra(PlaceOrderViewActivity.ORDER, Gson().toJson(result)))
                } else {
                    // A digital payment is paid on its own screen, which empties the cart once it is.
                    activity.startActivity(Intent(activity, DigitalsPaymentActivity::class.java)
                        .putExtra(DigitalsPaymentActivity.APP_PAY_LOAD, Gson().toJson(payload))
                        .putExtra(DigitalsPaymentActivity.APP_ORDER, Gson().toJson(result))
                        .putExtra(DigitalsPaymentActivity.TYPE_PAYMENT, result.paymentData.firstOrNull()?.type ?: DigitalsPaymentType.NONE)
                        .putExtra(DigitalsPaymentActivity.TIME_REMAINING, (payload.expiresAt?.time ?: 0L) - System.currentTimeMillis()))
                }
                // The host activity finishes in both branches, so going back does not return to
                // the summary.
                activity.finish()
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                if (error.httpCode == HTTP_CONFLICT) showBankSlipAlert(error) else showError(error)
            }
        })
    }

    companion object {
        // The backend's answer when the bank slip can't be paid before the delivery.
        private const val HTTP_CONFLICT = 409

        /**
         * Takes no arguments; the fragment reads everything from CartRepository.
         */
        fun newInstance(): CheckoutResumeFragment = CheckoutResumeFragment()
    }
}
