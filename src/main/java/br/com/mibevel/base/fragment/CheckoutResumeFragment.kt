package br.com.mibevel.base.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.UnavailableProductsAdapter
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.formatter.FreightFormatter
import com.google.gson.Gson

/**
 * The checkout's last step: the order as it will be placed (client, address, deliveries, items and
 * totals). Confirming places it and hands it on to the order-placed screen.
 */
class CheckoutResumeFragment : CheckoutBaseFragment() {

    private lateinit var client: TextView
    private lateinit var address: TextView
    private lateinit var delivery: TextView
    private lateinit var items: RecyclerView
    private lateinit var footer: MibevelCartPricesFooter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_checkout_resume, container, false)
        client = view.findViewById(R.id.checkout_resume_client)
        address = view.findViewById(R.id.checkout_resume_address)
        delivery = view.findViewById(R.id.checkout_resume_delivery)
        items = view.findViewById(R.id.checkout_resume_items)
        footer = view.findViewById(R.id.checkout_resume_footer)
        items.layoutManager = LinearLayoutManager(context)
        view.findViewById<View>(R.id.checkout_resume_place_order).setOnClickListener { placeOrder() }
        return view
    }

    override fun onResume() {
        super.onResume()
        CartRepository.instance.cart?.let { show(it) }
        updateCheckoutStep()
    }

    private fun show(cart: Cart) {
        client.text = cart.client?.let { listOfNotNull("${it.firstName.orEmpty()} ${it.lastName.orEmpty()}".trim(), it.email).joinToString("\n") }
        address.text = cart.shipping?.selectedAddress?.stringAddress
        delivery.text = FreightBySellerV2.create(cart).flatMap { group -> generateSequence<FreightByGroup>(group) { it.subGroup }.toList() }
            .mapNotNull { group -> group.selected?.let { "${it.description}: ${FreightFormatter.formatFreightDelivery(requireContext(), it, it.selectedDeliveryWindows)}" } }
            .joinToString("\n")
        items.adapter = UnavailableProductsAdapter(cart.items)
        footer.setCart(cart)
    }

    private fun placeOrder() {
        showLoadingDialog()
        CartService.getInstance().placeOrder(object : CartCallback.OrderReturn {
            override fun returnSuccess(result: Order) {
                dismissLoadingDialog()
                CartRepository.instance.clearCart()
                val activity = activity ?: return
                activity.startActivity(Intent().setClassName(activity, PLACE_ORDER_VIEW).putExtra(ORDER, Gson().toJson(result)))
                activity.finish()
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    companion object {
        // The order-placed screen and its extra (base.PlaceOrderViewActivity.ORDER), named as
        // the payment's screens name them.
        private const val PLACE_ORDER_VIEW = "br.com.mibevel.base.PlaceOrderViewActivity"
        private const val ORDER = "ORDER"

        fun newInstance(): CheckoutResumeFragment = CheckoutResumeFragment()
    }
}
