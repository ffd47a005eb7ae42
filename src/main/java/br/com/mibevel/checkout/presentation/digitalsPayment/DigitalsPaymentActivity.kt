/*
 * Shows the payment screen for a digital payment method chosen by an intent extra. It inflates one
 * of five layouts and hands the decoded payload, order and remaining time to the presenter. The
 * presenter answers through the View contract: countDownTimer starts the on-screen clock, setOrder
 * wires the redirect button, showOperationCode and setQrCode store Pix data, and
 * showOperationSucceeded or showOperationFailed end the flow. timeUntilFinished and restartTimer
 * are shared by the timer, onPause/onResume and the embedded web view, so the clock can be frozen
 * and later restarted where it stopped. For PlaceToPay the page opens in a WebView, and an
 * injected script reports dialog button clicks back through a JavaScript interface.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import android.annotation.SuppressLint
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.DigitalsPaymentType
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.invisible
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

import java.util.Calendar

/**
 * The presenter is built as a field initializer, so it already exists before onCreate runs and
 * receives this activity as its view.
 */
class DigitalsPaymentActivity : MibevelBaseActivity(), DigitalsPaymentContract.View {

    private var presenter: DigitalsPaymentContract.Presenter = DigitalsPaymentPresenter(this)
    /**
     * Assigned only inside countDownTimer, so a cancel before the first countdown throws; that is
     * why onPause and showWebViewPayment wrap their cancel calls in try.
     */
    private lateinit var timer: CountDownTimer
    /**
     * Makes redirectToFinish act once. The script is re-injected every second and can attach
     * several listeners to the same button.
     */
    private var initializeCount: Boolean = false

    /**
     * Overwritten in onCreate from the TYPE_PAYMENT extra; it selects the layout, the error text
     * and which redirect button setOrder wires.
     */
    private var paymentType: Int = DigitalsPaymentType.PIX
    /**
     * Each view is looked up lazily on first access, which must come after setContentView. Only
     * views present in the current type's layout may be touched.
     */
    private val btnPayAnotherCel: MibevelButton by lazy { findViewById<MibevelButton>(R.id.btn_pay_another_cel) }
    private val btnCopyCode: MibevelButton by lazy { findViewById<MibevelButton>(R.id.btn_copy_code) }
    private val tvPixCode: TextView by lazy { findViewById<TextView>(R.id.tv_pix_code) }
    private val btnRedirectAme: Button by lazy { findViewById<Button>(R.id.btn_redirect_ame) }
    private val textClickHere: View by lazy { findViewById<View>(R.id.text_click_here) }
    private val tvTotal: TextView by lazy { findViewById<TextView>(R.id.tv_total) }
    private val tvClock: TextView by lazy { findViewById<TextView>(R.id.tv_clock) }
    private val btnRedirectAddi: Button by lazy { findViewById<Button>(R.id.btn_redirect_addi) }
    private val btnRedirectPlaceToPay: Button by lazy { findViewById<Button>(R.id.btn_redirect_place_to_pay) }
    private val webViewPayment: WebView by lazy { findViewById<WebView>(R.id.web_view_payment) }
    private val container: LinearLayout by lazy { findViewById<LinearLayout>(R.id.content) }
    private val footer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.footer) }
    private val txtDescription: TextView by lazy { findViewById<TextView>(R.id.txt_description_title) }
    private val btnRedirectWebpay: Button by lazy { findViewById<Button>(R.id.btn_redirect_webpay) }
    private val containerWarnDescription: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.container_warn_description) }

    /**
     * Milliseconds left, saved when the clock is frozen by a pause or by opening the web view.
     * onResume and redirectToFinish restart the countdown from it, and onFinish resets it to 0.
     */
    private var restartTimer: Long = 0

    /**
     * Host of the URL loaded into the web view; isPaymentPage accepts pages on this host.
     */
    private var paymentPageHost: String? = null

    /**
     * Kept so the repeating script injector can be removed before a new one is posted and when the
     * activity is destroyed.
     */
    private var scriptRunnable: Runnable? = null

    /**
     * Set only in onPause, so the first onResume after creation skips the restart and status
     * check.
     */
    private var paused = false

    private var qrCodePix: String? = null
    private var fullcodePix: String? = null
    /**
     * Last result code from the fail screen. Once it is back-to-cart or close, showOperationFailed
     * stops opening that screen again.
     */
    private var resultCodeStatus: Int = 0

    private var textGenericError: String = ""

    internal val sellerWhiteLabelManager = SellerWhiteLabelManager.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or malformed extra ends as null instead of crashing, because any exception in
        // parsing or in the cast is caught.
        val appPayload = try {
            val gson = Gson()
            gson.fromJson(intent.getStringExtra(APP_PAY_LOAD) ?: "", AppPayLoad::class.java) as AppPayLoad
        } catch (e: Exception) {
            null
        }

        // Defaults to 0 ms when the caller sent no remaining time.
        val timeRemaining = intent.getLongExtra(TIME_REMAINING, 0L)
        val order = try {
            val gson = Gson()
            gson.fromJson(intent.getStringExtra(APP_ORDER) ?: "", Order::class.java) as Order
        } catch (e: Exception) {
            null
        }

        // Defaults to NONE, which falls to the else branch below and closes the screen.
        paymentType = intent.getIntExtra(TYPE_PAYMENT, DigitalsPaymentType.NONE)

        // Pix and PlaceToPay have their own messages; every other type, including Addi and Webpay,
        // uses the Ame message.
        textGenericError = when (paymentType) {
            // Pix
            DigitalsPaymentType.PIX -> {
                context.getString(R.string.activity_pix_error_generate_code)
            }
            // PlaceToPay
            DigitalsPaymentType.PLACETOPAY -> {
                context.getString(R.string.activity_place_to_pay_error_generate_code)
            }
            else -> {
                context.getString(R.string.activity_ame_error_generate_code)
            }
        }

        // Must run before any lazy view property is read, since those views only exist once a
        // layout is set.
        when (paymentType) {
            // Pix
            DigitalsPaymentType.PIX -> {
                setContentView(R.layout.activity_payment_pix)

                setDisplayHomeAsUpEnabled(true)
                setTitle(R.string.activity_pix_title)

                // Opens the other-device screen only after setQrCode has stored a non-empty code.
                // It passes the live remaining time so the clock there continues from the same
                // point.
                btnPayAnotherCel.setOnClickListener {
                    if (qrCodePix == null || qrCodePix!!.isEmpty()) {
                        Toast.makeText(this, textGenericError, Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    val intent = Intent(context, PixAnotherMobileActivity::class.java)
                    intent.putExtra(TIME_REMAINING, timeUntilFinished)
                    intent.putExtra(QR_CODE_IMAGE, qrCodePix)
                    val gson = Gson()
                    // Prefers the presenter's payload and order and falls back to reparsing the
                    // original extras. A null result is serialized by Gson as the text null.
                    intent.putExtra(APP_PAY_LOAD, gson.toJson(presenter.appPayload ?: try {
                        gson.fromJson(getIntent().getStringExtra(APP_PAY_LOAD)
                                ?: "", AppPayLoad::class.java)
                    } catch (e: Exception) {
                        null
                    }))
                    intent.putExtra(APP_ORDER, gson.toJson(presenter.order ?: try {
                        gson.fromJson(getIntent().getStringExtra(APP_ORDER)
                                ?: "", Order::class.java)
                    } catch (e: Exception) {
                        null
                    }))
                    startActivity(intent)
                }

                btnCopyCode.setOnClickListener {
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the full code kept by showOperationCode, not the shortened text shown
                    // on screen.
                    val clip = ClipData.newPlainText("Pix Code", fullcodePix)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(this, getString(R.string.activity_pix_copy_code_clipboard), Toast.LENGTH_SHORT).show()
                }
            }
            // Ame
            DigitalsPaymentType.AME -> {
                setContentView(R.layout.activity_payment_ame)

                setDisplayHomeAsUpEnabled(true)
                setTitle(R.string.activity_payment_ame_title)
                // Opens an external help page in whatever app handles ACTION_VIEW.
                textClickHere.setOnClickListener { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amedigital.com/duvidas"))) }
            }
            // Addi
            DigitalsPaymentType.ADDI -> {
                setContentView(R.layout.activity_payment_addi)

                setDisplayHomeAsUpEnabled(true)
                setTitle(R.string.activity_payment_addi_title)
            }
            // Webpay
            DigitalsPaymentType.WEBPAY -> {
                setContentView(R.layout.activity_payment_webpay)

                setDisplayHomeAsUpEnabled(true)
                setTitle(R.string.activity_payment_webpay_title)

                // On Webpay, tapping the warning block simply closes the screen.
                containerWarnDescription.setOnClickListener {
                    finish()
                }
            }
            // PlaceToPay
            DigitalsPaymentType.PLACETOPAY -> {
                setContentView(R.layout.activity_payment_place_to_pay)

                setDisplayHomeAsUpEnabled(true)
                setTitle(R.string.activity_payment_place_to_pay_title)
            }
            else -> {
                // An unknown type closes immediately; the return skips the total and
                // presenter.init, so the presenter is never started.
                finish()
                return
            }
        }

        // Shows the current cart total, or a formatted 0 when there is no cart.
        tvTotal.text = PriceFormatter.format(CartManager.getCart()?.total
                ?: 0F)

        // Runs last, after the layout exists, because the presenter calls back into view methods.
        presenter.init(appPayload, timeRemaining, order, paymentType)

    }

    /**
     * Saves the remaining time only while the clock runs. Example: at 04:30, timeUntilFinished is
     * 270000, so restartTimer becomes 270000 and onResume restarts from there. Zeroing
     * timeUntilFinished marks the clock as stopped, and a missing timer is silently ignored.
     */
    override fun onPause() {
        paused = true
        try {
            if (timeUntilFinished > 0) restartTimer = getRemainingTime()
            timer.cancel()
            timeUntilFinished = 0
        } catch (e: Exception) {
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Stops the once-per-second script loop so it does not keep running after the activity is
        // gone.
        scriptRunnable?.let { webViewPayment.removeCallbacks(it) }
        scriptRunnable = null
        super.onDestroy()
    }

    // Resumes after any pause, also one that did not stop the screen.
    override fun onResume() {
        super.onResume()
        if (!paused) return
        paused = false

        countDownTimer(restartTimer)

        // The status check uses the ids of the first app authorization of the order; any missing
        // link in the chain passes null ids.
        val appPayload = presenter.order?.paymentAuthorizationAppCollection?.get(0)?.appPayload
        presenter.checkStatusPayment(appPayload?.transactionId, appPayload?.paymentId)
    }

    /**
     * Ticks every 1000 ms. Each tick stores the remaining ms and formats minutes and seconds; for
     * example, 125000 gives 2 and 5, shown as 02:05.
     */
    override fun countDownTimer(fullTime: Long) {
        timer = object : CountDownTimer(fullTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeUntilFinished = millisUntilFinished
                val minutes = millisUntilFinished / 1000 / 60
                val seconds = millisUntilFinished / 1000 % 60
                tvClock.text = String.format("%02d:%02d", minutes, seconds)
            }

            override fun onFinish() {
                // Zeroing both means a later pause saves nothing and a resume restarts with 0.
                timeUntilFinished = 0
                restartTimer = 0
                tvClock.text = "00:00"
            }
        }
        timer.start()
    }

    /**
     * Binds the current type's redirect button to the order's transparent-checkout URL, read at
     * click time. Ame, Addi and Webpay open it in an external app, PlaceToPay in the embedded web
     * view, and a missing URL shows an error toast.
     */
    override fun setOrder(order: Order?) {
        when (paymentType) {
            DigitalsPaymentType.AME -> {
                btnRedirectAme.setOnClickListener {
                    val ur: Uri? = order?.transparentCheckout?.url?.let { Uri.parse(it) }
                    if (ur == null) {
                        Toast.makeText(context, context.getString(R.string.label_streaming_error), Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                    context.startActivity(Intent(Intent.ACTION_VIEW, ur))
                }
            }
            DigitalsPaymentType.ADDI -> {
                btnRedirectAddi.setOnClickListener {
                    val ur: Uri? = order?.transparentCheckout?.url?.let { Uri.parse(it) }

                    if (ur == null) {
                        Toast.makeText(context, context.getString(R.string.label_streaming_error), Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }

                    context.startActivity(Intent(Intent.ACTION_VIEW, ur))
                }
            }
            DigitalsPaymentType.PLACETOPAY -> {
                btnRedirectPlaceToPay.setOnClickListener {
                    val ur: Uri? = order?.transparentCheckout?.url?.let { Uri.parse(it) }

                    if (ur == null) {
                        Toast.makeText(context, context.getString(R.string.label_streaming_error), Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }

                    // PlaceToPay stays inside the app so the injected script can watch the page's
                    // dialogs.
                    showWebViewPayment(ur)
                }
            }
            DigitalsPaymentType.WEBPAY -> {
                btnRedirectWebpay.setOnClickListener {
                    val ur: Uri? = order?.transparentCheckout?.url?.let { Uri.parse(it) }
                    if (ur == null) {
                        Toast.makeText(context, context.getString(R.string.label_streaming_error), Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                    context.startActivity(Intent(Intent.ACTION_VIEW, ur))
                }
            }
            else -> {

            }
        }
    }

    /**
     * Hides the native content, freezes the clock, loads the page with JavaScript enabled and
     * registers the bridge object. It then injects the dialog script once and again every second.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun showWebViewPayment(url: Uri) {
        container.invisible()
        footer.invisible()

        try {
            // Keeps the remaining time so redirectToFinish can restart the clock after the user
            // pays.
            restartTimer = getRemainingTime()
            timer.cancel()
            timeUntilFinished = 0
        } catch (e: Exception) {
            Log.d("Error", "Erro in time")
        }

        // Recorded so isPaymentPage also accepts pages on the host the order pointed to.
        paymentPageHost = url.host
        webViewPayment.loadUrl(url.toString())
        webViewPayment.settings.javaScriptEnabled = true
        webViewPayment.visible()
        val javascriptCode = getPaymentPlaceToPayScript()
        // The name Android matches the object the injected script calls.
        webViewPayment.addJavascriptInterface(webViewEventInterface, "Android")
        // This first run happens right after loadUrl is issued; the loop below repeats it on
        // whatever page is showing.
        webViewPayment.evaluateJavascript(javascriptCode, null)

        // Re-inject the script every second so listeners attach once the dialogs appear
        scriptRunnable?.let { webViewPayment.removeCallbacks(it) }
        // Reposts itself every 1000 ms. Only removeCallbacks, in onDestroy or the next call of
        // this method, stops it.
        val runnable = object : Runnable {
            override fun run() {
                webViewPayment.evaluateJavascript(javascriptCode, null)
                webViewPayment.postDelayed(this, 1000)
            }
        }
        scriptRunnable = runnable
        webViewPayment.postDelayed(runnable, 1000)

        webViewPayment.webViewClient = object : WebViewClient() {

            // URLs not containing the constant host load inside this same web view, while the rest
            // go to the default handling. The test is a substring match on the whole URL string.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val paymentPlaceToPayUrl = PLACE_TO_PAY_HOST
                return if (!url.contains(paymentPlaceToPayUrl)) {
                    view.loadUrl(url)
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
    }

    override fun showOperationSucceeded(order: Order?) {
        // With no order the screen stays open and only a toast appears.
        if (order == null) {
            Toast.makeText(this, textGenericError, Toast.LENGTH_SHORT).show()
            return
        }
        timer.cancel()
        val context = context
        val gson = Gson()
        // Stamps the order with the device's current time before handing it to the order view.
        order.createDate = DateFormatter.format(Calendar.getInstance().time, false)
        val orderStr = gson.toJson(order)
        // Cart clearing and refresh errors are only logged and do not block navigation to the
        // order view.
        try {
            CartRepository.getInstance().clearCart()
            CartRepository.getInstance().forceGetCart(ServiceObserver.create<Cart> { })
        } catch (e: Exception) {
            Log.e("error_pix", e.message ?: "")
        }
        val intent = Intent(context, PlaceOrderViewActivity::class.java)
        intent.putExtra(PlaceOrderViewActivity.ORDER, orderStr)
        // If the order view is already in the task, the activities above it are removed.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun showOperationFailed() {
        // The fail screen opens for a result only until the user has chosen back-to-cart or close;
        // later failures are ignored.
        if (resultCodeStatus != DigitalsPaymentFailActivity.RESULT_BACK_TO_CART && resultCodeStatus != DigitalsPaymentFailActivity.RESULT_CLOSE) {

            val intent = Intent(context, DigitalsPaymentFailActivity::class.java)
            intent.putExtra(DigitalsPaymentFailActivity.PAYMENT_TYPE, paymentType)
            startActivityForResult(intent, 0)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back-to-cart passes the same code on to this screen's caller before closing; close just
        // closes; any other code keeps the screen open.
        resultCodeStatus = resultCode
        if (resultCode == DigitalsPaymentFailActivity.RESULT_BACK_TO_CART) {
            setResult(DigitalsPaymentFailActivity.RESULT_BACK_TO_CART)
            finish()
        }

        if (resultCode == DigitalsPaymentFailActivity.RESULT_CLOSE) {
            finish()
        }
    }

    override fun onBackPressed() {
        // Back never leaves directly; it always asks through the dialog first.
        showAlertDialog()
    }

    override fun showAlertDialog() {
        showDialogDismiss(this)
    }

    override fun showOperationCode(pixCode: String?) {
        // Shows the first 21 characters followed by an ellipsis, so a 30-character code shows 21
        // of them. The full code is kept for copying.
        tvPixCode.text = "${pixCode?.substring(0, 21)}..."
        fullcodePix = pixCode
    }

    override fun setQrCode(qrCode: String?) {
        qrCodePix = qrCode
    }

    override fun showOperationError() {
        Toast.makeText(context, textGenericError, Toast.LENGTH_SHORT).show()
        showDialogDismissError(this)
    }

    override fun getContext(): Context = this
    /**
     * Returns the live clock value, which is 0 whenever the clock is stopped.
     */
    override fun getRemainingTime(): Long = timeUntilFinished


    override fun getApp(): Application = application

    /**
     * Milliseconds left on the running clock, written by every tick and set to 0 whenever the
     * clock stops.
     */
    internal var timeUntilFinished: Long = 0

    /**
     * The OK button leaves to the cart with RELOAD_CART set to 1; cancel only closes the dialog
     * and stays on payment.
     */
    private fun showDialogDismiss(context: Context) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.activity_pix_alert_title)
        dialog.setDescription(R.string.activity_pix_alert_description)
        dialog.setOkText(R.string.activity_pix_alert_close)
        dialog.setCancelText(context.getString(R.string.activity_pix_alert_continue))
        dialog.setOnOkClickListener {
            finish()
            dialog.dismiss()
            val i = Intent(context, CartActivity::class.java)
            i.putExtra("RELOAD_CART", 1)
            ContextCompat.startActivity(context, i, null)
        }
        dialog.setOnCancelClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showDialogDismissError(context: Context) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.activity_pix_alert_title_erro)
        // The store configuration can override the error description; otherwise the bundled string
        // is used.
        dialog.setDescription(
                StoreConfig.getString(ConfigurationEnum.textMessageInPixError)
                        ?: context.getString(R.string.activity_pix_alert_description_error)
        )
        dialog.setOkText(R.string.activity_pix_alert_close)
        dialog.setCancelText(context.getString(R.string.activity_pix_alert_continue))
        dialog.setOnOkClickListener {
            finish()
            dialog.dismiss()
            val i = Intent(context, CartActivity::class.java)
            i.putExtra("RELOAD_CART", 1)
            ContextCompat.startActivity(context, i, null)
        }
        // Unlike the plain dismiss dialog, both buttons leave this screen for the cart.
        dialog.setOnCancelClickListener {
            finish()
            dialog.dismiss()
            val i = Intent(context, CartActivity::class.java)
            i.putExtra("RELOAD_CART", 1)
            ContextCompat.startActivity(context, i, null)
        }
        dialog.show()
    }

    // Hooks the cancel and confirm dialog buttons of the payment page to the Android interface
    private fun getPaymentPlaceToPayScript(): String {
        // Defines two functions, each finding a dialog container by a fixed id and, if present,
        // hooking its first .btn element. One calls onClickListener and the other
        // redirectToFinish. Since the loop re-runs this every second, one button can gather
        // several listeners.
        return "\n    \n            function cancelFlow() {\n                var testContainer = document.querySelector('#headlessui-dialog-12');\n                if(testContainer != null){\n                    var button = testContainer.querySelector('.btn');  \n                    button.addEventListener('click', function(evt){\n                        Android.onClickListener();\n                    }, false);\n                }\n            }\n            \n             function paymentFlow() {\n                var testContainer = document.querySelector('#headlessui-dialog-5');\n                if(testContainer != null){\n                    var button = testContainer.querySelector('.btn');  \n                    button.addEventListener('click', function(evt){\n                        Android.redirectToFinish();\n                    }, false);\n                }\n            }\n    \n            \n            cancelFlow();\n            paymentFlow();\n            "
    }

    /**
     * True when the current URL's host matches the recorded host, the constant host, or a
     * subdomain of it, ignoring case. With no URL or host it is false. For example, pay. prefixed
     * to the constant host passes through the dot suffix check.
     */
    private fun isPaymentPage(): Boolean {
        val currentUrl = webViewPayment.url ?: return false
        val host = Uri.parse(currentUrl).host ?: return false
        val expectedHost = paymentPageHost
        return (expectedHost != null && host.equals(expectedHost, ignoreCase = true)) ||
                host.equals(PLACE_TO_PAY_HOST, ignoreCase = true) ||
                host.endsWith(".$PLACE_TO_PAY_HOST", ignoreCase = true)
    }

    /**
     * Bridge methods are called on a WebView background thread, so each hops to the UI thread and
     * checks the page before acting.
     */
    private val webViewEventInterface = object {
        @JavascriptInterface
        fun onClickListener() {
            // The page's cancel button closes this screen and destroys the web view.
            runOnUiThread {
                if (!isPaymentPage()) return@runOnUiThread
                finish()
                webViewPayment.destroy()
            }
        }

        @JavascriptInterface
        fun redirectToFinish() {
            runOnUiThread {
                if (!isPaymentPage()) return@runOnUiThread
                // Restarts the clock from the saved time and, 2500 ms later, restores the native
                // content with a processing message and hides the web view. It then navigates to
                // success, all at most once.
                if (!initializeCount) {
                    countDownTimer(restartTimer)
                    Handler().postDelayed({
                        container.visible()
                        footer.visible()
                        btnRedirectPlaceToPay.invisible()
                        txtDescription.text = getString(R.string.payment_process)
                        webViewPayment.removeAllViews()
                        webViewPayment.gone()
                    }, 2500)
                    initializeCount = true

                    showOperationSucceeded(presenter.order)
                }
            }
        }
    }

    /**
     * Intent extra keys, also used when starting PixAnotherMobileActivity.
     */
    companion object {
        const val APP_PAY_LOAD = "APP_PAY_LOAD"
        const val TIME_REMAINING = "TIME_REMAINING"
        const val APP_ORDER = "APP_ORDER"
        const val TYPE_PAYMENT = "TYPE_PAYMENT"
        const val QR_CODE_IMAGE = "QR_CODE_IMAGE"
        /**
         * Used both for routing URLs in the web view client and for the page check in
         * isPaymentPage.
         */
        private const val PLACE_TO_PAY_HOST = "checkout.payments.example"
    }
}
