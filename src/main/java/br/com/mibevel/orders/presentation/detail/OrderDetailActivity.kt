/*
 * Shows one order's details in a list and lets the user add all its products to the cart again,
 * download the bank slip or open order tracking. onCreate takes either an order string or a
 * numeric order id from the intent and hands it to the presenter. The presenter answers through
 * showOrder, which is the only place the order field is set. So printInvoice and openOrderTracking
 * need showOrder to have run first. A permission result for the bank slip download is routed back
 * to the downloader.
 */
package br.com.mibevel.orders.presentation.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.CartProductNotificationInterface
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.orders.R
import br.com.mibevel.orders.utils.BankSlipDownload
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone

open class OrderDetailActivity : MibevelBaseActivity(), OrderDetailContract.View, OrderDetailAdapter.Listener {

    protected lateinit var order_detail_buy_again: Button

    private lateinit var order: Order
    private lateinit var order_detail_list: RecyclerView

    protected val notification: CartProductNotificationInterface by lazy { CartProductActivityHelper.getNotification(this) }
    /**
     * Passing notification here reads the lazy delegate while the activity is being constructed,
     * before onCreate runs.
     */
    protected open var presenter: OrderDetailContract.Presenter = OrderDetailPresenter(this, notification)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_detail)
        displayHomeAsUpEnabled = true
        setTitle(getString(R.string.title_order, ""))
        order_detail_buy_again = findViewById(R.id.order_detail_buy_again)
        order_detail_list = findViewById(R.id.order_detail_list)
        // ORDER_EXTRA takes precedence over ORDER_ID_EXTRA. If that string extra is null, nothing
        // is loaded and the screen stays open. With neither extra the activity finishes. A numeric
        // id is passed to the presenter as text, so 42 becomes "42".
        if (intent == null || intent.hasExtra(ORDER_EXTRA)) {
            val extra = intent.getStringExtra(ORDER_EXTRA)
            if (extra != null) {
                presenter.init(extra)
            }
        } else if (intent?.hasExtra(ORDER_ID_EXTRA) == false) {
            finish()
            return
        } else {
            presenter.init(intent.getIntExtra(ORDER_ID_EXTRA, 0).toString())
        }
        if (StoreConfig.getBoolean(ConfigurationEnum.hideBuyAgainInOrders)) {
            order_detail_buy_again.gone()
        }


        order_detail_buy_again.setOnClickListener { addAllProductsToCart() }
    }

    private val downloader by lazy { BankSlipDownload(this, this, this) }

    /**
     * Only REQUEST_PERMISSION goes to the downloader and is not forwarded to super; any other code
     * goes to the base class.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION) {
            downloader.onPermissionResult()
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_order))
    }

    /**
     * ExternalApis is initialized on every resume and disposed on every pause, so the two calls
     * stay paired.
     */
    override fun onPause() {
        ExternalApis.dispose(this)
        super.onPause()
    }

    override fun printInvoice() {
        downloader.download(order, REQUEST_PERMISSION)
    }


    override fun openOrderTracking() {
        val uri = Uri.parse(order.openInBrowserUrl)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    override fun showOrder(order: Order) {
        this.order = order

        // The title is rebuilt with the order id, filling the placeholder that onCreate left
        // empty.
        title = getString(R.string.title_order, order.orderId)
        order_detail_list.layoutManager = LinearLayoutManager(order_detail_list.context)

        order_detail_list.adapter = OrderDetailAdapter(order_detail_list.context, order, this)
    }

    private fun addAllProductsToCart() {
        presenter.addAllProductsToCart()
    }

    companion object {

        const val ORDER_EXTRA = "order"
        const val ORDER_ID_EXTRA = "order_id"
        const val REQUEST_PERMISSION = 7254
    }

}
