/*
 * Lets the client choose the freight for one seller's items. The seller's group is read from its
 * JSON extra and shown in CheckoutAddressSelectFreightView, with this activity as that view's
 * listener. Each choice is sent to CartAddressManager for the group's SKUs. When the cart answers,
 * the seller's group is rebuilt from it and shown again. The apply button closes the screen only
 * when the view reports a valid choice.
 */
package br.com.mibevel.checkout.presentation.address.seller

import android.content.Intent
import android.os.Bundle
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartAddressManager
import br.com.mibevel.checkout.presentation.address.freight.CheckoutAddressSelectFreightContract
import br.com.mibevel.checkout.presentation.address.freight.CheckoutAddressSelectFreightView
import br.com.mibevel.checkout.presentation.address.products.CheckoutAddressProductsByFreightActivity
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.widget.MibevelButton
import com.google.gson.Gson

/**
 * The freight of one seller's items (ExtraFreightBySeller, JSON): each choice goes to the cart,
 * and the seller's group is shown again as the cart answers it.
 */
class CheckoutAddressSelectFreightBySellerActivity : MibevelBaseActivity(), CheckoutAddressSelectFreightContract.Listener {

    private lateinit var freightView: CheckoutAddressSelectFreightView
    /**
     * Kept so the same seller's group can be found among the groups rebuilt from each new cart.
     */
    private var sellerId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_address_select_freight_by_seller)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.action_checkout_address)

        // A missing or null extra gives no group, so the view is left unset and sellerId stays
        // null.
        val group = Gson().fromJson(intent.getStringExtra("ExtraFreightBySeller") ?: "", FreightBySellerV2::class.java)
        sellerId = group?.sellerId
        freightView = findViewById(R.id.checkout_address_select_freight_by_seller_view)
        val button = findViewById<MibevelButton>(R.id.checkout_address_select_freight_by_seller_apply)
        freightView.setButton(button)
        freightView.setListener(this)
        group?.let { freightView.setFreight(it) }
        button.setOnClickListener {
            // Finishing only after the view is valid keeps the client from leaving with a seller
            // still lacking a freight.
            if (freightView.isValid()) finish() else freightView.showInvalidDialog()
        }
    }

    override fun onSelectFreight(group: FreightByGroup, freight: Freight) {
        showLoadingDialog()
        // Only the SKUs of this group's products are given the freight; the loading dialog is
        // dismissed on both success and error.
        CartAddressManager.instance.setFreight(group.products.map { it.skuId }, freight, ServiceObserver.create<Cart>({ cart ->
            dismissLoadingDialog()
            // If the cart no longer has a group for this seller, the view keeps showing the
            // previous group.
            FreightBySellerV2.create(cart).firstOrNull { it.sellerId == sellerId }?.let { freightView.setFreight(it) }
        }, {
            dismissLoadingDialog()
            showError(it)
        }))
    }

    override fun onClickSeeProducts(group: FreightByGroup) {
        // The group goes under the group extra, which the products screen reads first.
        startActivity(Intent(this, CheckoutAddressProductsByFreightActivity::class.java).putJsonExtra("ExtraFreightByGroup", group))
    }
}
