/*
 * Reads one freight group from its JSON extra and lists that group's products, with no further
 * interaction.
 */
package br.com.mibevel.checkout.presentation.address.products

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.UnavailableProductsAdapter
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.utils.ui.MibevelBaseActivity
import com.google.gson.Gson

/**
 * The products one freight delivers: a group's (ExtraFreightByGroup), or a seller's
 * (ExtraFreightBySeller), as JSON.
 */
class CheckoutAddressProductsByFreightActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_address_products_by_freight)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_checkout_address_products_by_freight)

        // The group extra wins when both are present; a seller's JSON is read as
        // FreightBySellerV2, which serves as a FreightByGroup. With neither extra the group is
        // null.
        val group: FreightByGroup? = intent.getStringExtra("ExtraFreightByGroup")?.let { Gson().fromJson(it, FreightByGroup::class.java) }
            ?: intent.getStringExtra("ExtraFreightBySeller")?.let { Gson().fromJson(it, FreightBySellerV2::class.java) }

        findViewById<RecyclerView>(R.id.checkout_address_products_by_freight_list).apply {
            layoutManager = LinearLayoutManager(context)
            // A missing group shows an empty list.
            adapter = UnavailableProductsAdapter(group?.products.orEmpty())
        }
    }
}
