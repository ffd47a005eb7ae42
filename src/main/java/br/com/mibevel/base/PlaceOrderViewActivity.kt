/*
 * Shows the confirmation screen after an order is placed, rebuilding the Order from a JSON intent
 * extra and choosing the layout from the type of the first payment entry. onCreate binds the
 * views, fills the greeting, calls createScreen, and then themes and wires the buttons. Some of
 * those later steps can override visibility that createScreen set. The barcode buttons copy the
 * first payment's bank slip code or hand the order to BankSlipDownload, whose permission result
 * comes back through onRequestPermissionsResult. ExternalApis is initialized in onCreate and
 * onResume and disposed in onPause, and each resume may also start the in-app review prompt.
 */
package br.com.mibevel.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.graphics.drawable.DrawableCompat

import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.orders.utils.BankSlipDownload
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Payment
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.Mask

import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson

class PlaceOrderViewActivity : MibevelBaseActivity() {
    /**
     * View references stay null until onCreate binds them, so every use after that point unwraps
     * them with !!.
     */
    private var track_order: Button? = null
    private var copy_barcode: Button? = null
    private var open_barcode: Button? = null
    private var save_barcode: Button? = null
    private var continue_button: Button? = null

    private var order_number: TextView? = null
    private var order_view_name: TextView? = null
    private var success_title: TextView? = null
    private var success_message: TextView? = null
    private var order_bank_deposit_details: TextView? = null

    private var container_placeorder_view_barcode: LinearLayout? = null
    private var container_placeorder_view_done: LinearLayout? = null

    private var success_message_barcode: TextView? = null

    /**
     * First line of the bank slip code, holding characters 0 to 20 and formatted by its own mask
     * in createScreen.
     */
    private var place_order_barcode_1: TextView? = null

    /**
     * Second line of the bank slip code, holding characters 21 to 46.
     */
    private var place_order_barcode_2: TextView? = null

    /**
     * The order parsed from the ORDER extra; createScreen, the click listeners and verifyReview
     * all read it.
     */
    private var order: Order? = null

    companion object {
        /**
         * Intent extra key whose value must be an Order serialized as JSON by Gson.
         */
        val ORDER = "ORDER"
    }

    /**
     * Created on first use, so the activity is fully constructed before it is passed in three
     * times.
     */
    private val downloader: BankSlipDownload by lazy {
        BankSlipDownload(this, this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExternalApis.initialize(this)
        setContentView(R.layout.activity_place_order)
        track_order = findViewById<View>(R.id.track_order) as Button
        order_view_name = findViewById<View>(R.id.order_view_name) as TextView
        copy_barcode = findViewById<View>(R.id.copy_barcode) as Button
        save_barcode = findViewById<View>(R.id.save_barcode) as Button
        open_barcode = findViewById<View>(R.id.open_barcode) as Button
        continue_button = findViewById<View>(R.id.continue_button) as Button
        order_number = findViewById<View>(R.id.order_number) as TextView
        container_placeorder_view_done = findViewById<View>(R.id.container_placeorder_view_done) as LinearLayout
        container_placeorder_view_barcode = findViewById<View>(R.id.container_placeorder_view_barcode) as LinearLayout
        success_message_barcode = findViewById<View>(R.id.success_message_barcode) as TextView
        place_order_barcode_1 = findViewById<View>(R.id.place_order_barcode_1) as TextView
        place_order_barcode_2 = findViewById<View>(R.id.place_order_barcode_2) as TextView
        success_message = findViewById<View>(R.id.success_message) as TextView
        success_title = findViewById<View>(R.id.success_title) as TextView
        order_bank_deposit_details = findViewById<View>(R.id.order_bank_deposit_details) as TextView
        val gson = Gson()
        val customer = ClientUtils.get()
        var firstName = ""
        // The name is prefixed with a comma and space so label_thanks reads naturally with or
        // without a name; without a customer name the argument is empty.
        if (customer?.firstName != null) {
            firstName = ", " + customer.firstName
        }
        order_view_name!!.text = getString(R.string.label_thanks, firstName)
        // Gson returns null for a missing extra, and createScreen is skipped in that case.
        order = gson.fromJson(intent.getStringExtra(ORDER), Order::class.java)
        if (order != null)
            createScreen()

        // This theme colour is applied to all four outlined buttons below, both as their text
        // colour and as their background colour.
        val mColor: Int = mibevelTheme.mibevelColor.getFormattedColor()

        // mutate() gives this button its own drawable state, so recolouring does not leak to other
        // views sharing the same background resource; SRC_IN paints mColor over the drawable's
        // shape.
        var wrappedDrawable: Drawable = DrawableCompat.wrap(track_order!!.background)
        DrawableCompat.setTint(wrappedDrawable, Color.WHITE)
        wrappedDrawable.mutate().setColorFilter(mColor, PorterDuff.Mode.SRC_IN)

        track_order!!.setTextColor(mColor)
        track_order!!.background = wrappedDrawable

        // This runs after createScreen, so the config flag hides tracking even when a Pix or
        // authorization branch made it visible.
        if (StoreConfig.getBoolean(ConfigurationEnum.hideOrderTrackingPlaceOrder)) {
            track_order!!.visibility = View.GONE
        }

        // Only one download button stays visible: open_barcode when the store has billets enabled,
        // save_barcode otherwise.
        if (StoreConfig.getBoolean(ConfigurationEnum.hasBillet)) {
            save_barcode!!.visibility = View.GONE
        } else {
            open_barcode!!.visibility = View.GONE
        }

        wrappedDrawable = DrawableCompat.wrap(copy_barcode!!.background)
        DrawableCompat.setTint(wrappedDrawable, Color.WHITE)
        wrappedDrawable.mutate().setColorFilter(mColor, PorterDuff.Mode.SRC_IN)

        copy_barcode!!.setTextColor(mColor)
        copy_barcode!!.background = wrappedDrawable

        wrappedDrawable = DrawableCompat.wrap(save_barcode!!.background)
        DrawableCompat.setTint(wrappedDrawable, Color.WHITE)
        wrappedDrawable.mutate().setColorFilter(mColor, PorterDuff.Mode.SRC_IN)

        save_barcode!!.setTextColor(mColor)
        save_barcode!!.background = wrappedDrawable

        wrappedDrawable = DrawableCompat.wrap(open_barcode!!.background)
        DrawableCompat.setTint(wrappedDrawable, Color.WHITE)
        wrappedDrawable.mutate().setColorFilter(mColor, PorterDuff.Mode.SRC_IN)

        open_barcode!!.setTextColor(mColor)
        open_barcode!!.background = wrappedDrawable

        continue_button!!.setOnClickListener { goHome() }

        copy_barcode!!.setOnClickListener {
            ExternalApis.sendCopyBankSlipOfOrder()

            // Only the first payment entry is used; it is expected to be the bank invoice that
            // createScreen displayed.
            val bar_code = order!!.paymentData[0].bankSlipCode
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Código de Barras", bar_code)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, getString(R.string.bar_code_copied_successful), Toast.LENGTH_SHORT).show()
        }

        // Both download buttons pass REQUEST_PERMISSION, and that code is routed back to the
        // downloader in onRequestPermissionsResult.
        save_barcode!!.setOnClickListener {
            ExternalApis.sendPayOrderInApp()
            downloader.download(order!!, BankSlipDownload.REQUEST_PERMISSION)
        }

        open_barcode!!.setOnClickListener {
            ExternalApis.sendPayOrderInApp()
            // Unlike save_barcode, this path shows a loading dialog before the download starts.
            showLoadingDialog()
            downloader.download(order!!, BankSlipDownload.REQUEST_PERMISSION)

        }

        // Tracking is hidden only when the order has neither products nor digital payment authorizations
        if((order!!.products == null || order!!.products.isEmpty()) && order!!.paymentAuthorizationAppCollection.isNullOrEmpty()){
            track_order!!.visibility = View.GONE
        }

        track_order!!.setOnClickListener {
            ExternalApis.sendFollowOrder()
            RedirectController.redirect(this, ModuleName.ORDER, order)
        }

        // Sent once per activity creation, after the screen has been built.
        ExternalApis.sendCheckoutFinished(order!!)

        // A configured title replaces the layout's default success title; a null or empty value
        // keeps the default.
        val titlePlaceOrder = StoreConfig.getString(ConfigurationEnum.titlePlaceOrder)
        if (!titlePlaceOrder.isNullOrEmpty()) {
            success_title!!.text = titlePlaceOrder
        }

    }

    /**
     * Permission results for the bank slip download resume the downloader's pending work; any
     * other request code goes to the default handling.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            BankSlipDownload.REQUEST_PERMISSION -> downloader.onPermissionResult()
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * verifyReview runs on every resume, so returning to this screen can trigger the review
     * request again.
     */
    override fun onResume() {
        super.onResume()
        verifyReview()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_place_order))
    }

    /**
     * Paired with the initialize call in onResume.
     */
    override fun onPause() {
        super.onPause()
        ExternalApis.dispose(this)
    }

    /**
     * Branches only on paymentData[0]. Each branch decides which of the barcode container and the
     * done container is shown, and which message text is used.
     */
    private fun createScreen(){
        order_number!!.text = resources.getString(
                R.string.order_number,
                order!!.orderId
        )

        // Bank invoice: the barcode container replaces the done container, and the first payment's
        // success message goes in the barcode message view.
        if (order!!.paymentData != null && order!!.paymentData.size > 0 && order!!.paymentData[0].type == Payment.PaymentType.BankInvoice) {
            success_message_barcode!!.text = order!!.paymentData[0].successMessage

            if (!TextUtils.isEmpty(order!!.paymentData[0].bankSlipCode)) {
                var bankSlipCode: String?
                if (null != place_order_barcode_1) {
                    // The mask has 21 digit slots (5+5+5+6), matching the 21 characters set below;
                    // it is attached before the text is set so setText passes through it.
                    place_order_barcode_1!!.addTextChangedListener(Mask.create("#####.##### #####.######", place_order_barcode_1!!))
                    bankSlipCode = order!!.paymentData[0].bankSlipCode
                    bankSlipCode = bankSlipCode.substring(0, 21)
                    place_order_barcode_1!!.text = bankSlipCode
                }

                if (null != place_order_barcode_2) {
                    // This mask has 26 digit slots (5+6+1+14), matching characters 21 to 46 of the
                    // slip code.
                    place_order_barcode_2!!.addTextChangedListener(Mask.create("#####.###### # ##############", place_order_barcode_2!!))

                    try {
                        Log.i("bankSlipCode", order!!.paymentData[0].bankSlipCode)
                        if (order!!.paymentData[0].bankSlipCode != null && !order!!.paymentData[0].bankSlipCode.isEmpty()) {
                            bankSlipCode = order!!.paymentData[0].bankSlipCode
                            // For a code shorter than 47 characters, substring throws and the
                            // catch leaves this second line without the slip text.
                            bankSlipCode = bankSlipCode.substring(21, 47)
                            place_order_barcode_2!!.text = bankSlipCode
                        }
                    } catch (ex: Exception) {
                    }

                }
            } else {
                // With no slip code there is nothing to copy or show, so the copy button and both
                // barcode lines are hidden while the container stays visible.
                copy_barcode?.visibility = View.GONE
                place_order_barcode_1?.visibility = View.GONE
                place_order_barcode_2?.visibility = View.GONE
            }

            container_placeorder_view_barcode!!.visibility = View.VISIBLE
            container_placeorder_view_done!!.visibility = View.GONE
        } else {
            // Bank deposit: the deposit details view shows the payment's success message inside
            // the done container.
            if (order!!.paymentData != null && order!!.paymentData.size > 0 && order!!.paymentData[0].type == Payment.PaymentType.BankDeposit) {
                order_bank_deposit_details!!.text = order!!.paymentData[0].successMessage
                order_bank_deposit_details!!.visibility = View.VISIBLE

                container_placeorder_view_barcode!!.visibility = View.GONE
                container_placeorder_view_done!!.visibility = View.VISIBLE
            } else if (order!!.paymentData != null && order!!.paymentData.size > 0 && (
                            order!!.paymentData[0].type == Payment.PaymentType.Promissoria ||
                            order!!.paymentData[0].type == Payment.PaymentType.Promissoria ||
                            order!!.paymentData[0].type == Payment.PaymentType.promissory)) {
                success_message!!.text = getString(R.string.checkout_payment_looking_out)
                container_placeorder_view_barcode!!.visibility = View.GONE
                container_placeorder_view_done!!.visibility = View.VISIBLE
            } else if (order!!.paymentData != null &&
                    (order!!.paymentData.size > 0 &&
                            (order!!.paymentData[0].type == Payment.PaymentType.Pix
                                    || order!!.paymentData[0].type == Payment.PaymentType.AmeDigital))
            ) {
                // Pix and AmeDigital get a fixed alert message in place of the title, and tracking
                // is shown.
                success_message!!.visible()
                success_title!!.gone()
                track_order!!.visible()
                container_placeorder_view_done!!.visible()
                success_message!!.text = getString(R.string.activity_pix_alert_place_order_msg)
            } else if (order!!.paymentData == null && order!!.status.equals("TransparentCheckout", ignoreCase = true)) {
                if (order!!.paymentData != null && order!!.paymentData.size > 0 && order!!.paymentData[0].successMessage != null) {
                    success_message!!.text = order!!.paymentData[0].successMessage
                }

                container_placeorder_view_barcode!!.visibility = View.GONE
                container_placeorder_view_done!!.visibility = View.VISIBLE
            }  else if ((order!!.paymentData == null || order!!.paymentData.size == 0) && ( order!!.paymentAuthorizationAppCollection != null) && (order!!.paymentAuthorizationAppCollection?.isNotEmpty() == true)){
                success_message!!.visible()
                success_title!!.gone()
                track_order!!.visible()
                container_placeorder_view_done!!.visible()
                success_message!!.text = getString(R.string.activity_pix_alert_place_order_msg)
            } else if (order!!.paymentData != null && order!!.paymentData.size > 0) {
                success_message!!.text = order!!.paymentData[0].successMessage
                container_placeorder_view_barcode!!.visibility = View.GONE
                container_placeorder_view_done!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The review is requested only when both rating flags are false and the first payment is a
     * bank invoice; getOrNull makes a null or empty payment list skip it.
     */
    private fun verifyReview() {
        if (!StoreConfig.getBoolean(ConfigurationEnum.HideRatingAppPopUp)) {
            if (!StoreConfig.getBoolean(ConfigurationEnum.doNotAskAppRatingForBankSlipCheckout)) {
                if (order?.paymentData?.getOrNull(0)?.type == Payment.PaymentType.BankInvoice) {
                    openReviewModal()
                }
            }
        }
    }

    /**
     * Play Core requires requestReviewFlow to return a ReviewInfo before launchReviewFlow can be
     * called with it, so the launch is nested in the request's listener.
     */
    private fun openReviewModal() {
        val mibevelAppReview = ReviewManagerFactory.create(this)
        // The loading dialog is dismissed when the review flow succeeds, fails or cannot start.
        showLoadingDialog()
        mibevelAppReview
                .requestReviewFlow()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val reviewInfo = task.result
                        val flow =
                                reviewInfo?.let { mibevelAppReview.launchReviewFlow(this, it) }
                        flow?.apply {
                            addOnSuccessListener {
                                dismissLoadingDialog()
                            }
                            addOnFailureListener {
                                dismissLoadingDialog()
                            }
                        }
                        if (flow == null) {
                            dismissLoadingDialog()
                        }
                        flow?.addOnCompleteListener {
                            Log.d("Review", "In-app review returned")
                        }
                    } else {
                        dismissLoadingDialog()
                        // The message is logged from a ReviewException or from any other
                        // exception; a null message is logged as the text "null".
                        Log.e(
                                "Review",
                                (task.exception as? ReviewException ?: task.exception)?.message.toString()
                        )
                    }
                }
    }

    /**
     * CLEAR_TOP brings an existing InitializedScreen to the front and removes activities above it
     * in the task, so Back from there does not return here.
     */
    fun goHome() {
        finish()
        val homeIntent = Intent(this, InitializedScreen::class.java)
        homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(homeIntent)
    }

    /**
     * Back always leads to the home screen, never to the previous checkout screen.
     */
    override fun onBackPressed() {
        goHome()
    }
}
