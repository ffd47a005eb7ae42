/*
 * Shows a Pix QR code image with the cart total and a countdown, while the presenter polls the
 * payment status in the background. onCreate reads the QR image, payload, order and remaining time
 * from intent extras and passes them to the presenter, which starts the timer through
 * countDownTimer and reports outcomes through the view callbacks. The timer's remaining time is
 * shared state: onPause saves it and cancels the timer, onResume restarts it and polls again, and
 * returnToPixActivity forwards it to DigitalsPaymentActivity. Timer expiry or a failed status
 * opens the failure screen, and a finished status opens the order view.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.provider.enumeration.DigitalsPaymentType
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelImageView
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.google.gson.Gson

import java.util.Calendar
import java.util.concurrent.TimeUnit

class PixAnotherMobileActivity: MibevelBaseActivity(), DigitalsPaymentContract.View {

    override fun getApp(): Application = application
    /**
     * Built at field initialisation with a reference to this activity, so the presenter can call
     * back into it as soon as onCreate runs init.
     */
    private var presenter: DigitalsPaymentContract.SecondaryPresenter = PixAnotherMobilePresenter(this)

    private val btn_pay_in_cel by lazy { findViewById<MibevelButton>(R.id.btn_pay_in_cel) }
    private val tv_total by lazy { findViewById<MibevelTextView>(R.id.tv_total) }
    private val tv_clock by lazy { findViewById<TextView>(R.id.tv_clock) }
    private val iv_qr_code by lazy { findViewById<MibevelImageView>(R.id.iv_qr_code) }

    private lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_pix_another_mobile)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.activity_pix_title)

        btn_pay_in_cel.setOnClickListener { returnToPixActivity() }

        val cart = CartManager.getCart()
        // A missing cart shows a total of zero instead of failing.
        tv_total.text = PriceFormatter.format(cart?.total ?: 0f)

        val qrCode = intent.getStringExtra(DigitalsPaymentActivity.QR_CODE_IMAGE)
        showQrCodeImage(qrCode)

        // A missing extra becomes an empty string, which Gson turns into null, and malformed JSON
        // is caught and also becomes null, so the presenter receives null rather than the screen
        // crashing.
        val parsedAppPayLoad = intent.run {
            try {
                Gson().fromJson(getStringExtra(DigitalsPaymentActivity.APP_PAY_LOAD) ?: "", AppPayLoad::class.java)
            } catch (e: Exception) {
                null
            }
        }
        appPayLoad = parsedAppPayLoad

        order = intent.run {
            try {
                Gson().fromJson(getStringExtra(DigitalsPaymentActivity.APP_ORDER) ?: "", Order::class.java)
            } catch (e: Exception) {
                null
            }
        }

        // Defaults to 600000 ms, which is ten minutes, when the caller sent no remaining time.
        val timeRemaining = intent.getLongExtra(DigitalsPaymentActivity.TIME_REMAINING, 60000L * 10)

        presenter.init(appPayLoad, timeRemaining, order)
    }

    private var appPayLoad: AppPayLoad? = null
    private var order: Order? = null

    private var restartTimer: Long = 0

    override fun onPause() {
        try {
            // The remaining time is saved before cancelling, because cancel stops the ticks that
            // keep it current. timer is lateinit and stays unset when init rejects the order, so
            // the try absorbs that access error.
            restartTimer = getRemainingTime()
            timer.cancel()
            timeUntilFinished = 0
        } catch (e: Exception) {
        }

        super.onPause()
    }

    override fun onResume() {
        // restartTimer is 0 on the first resume after onCreate, so this block does not run then;
        // init has already started the timer and polling. The status check here uses the payload
        // from the order's first payment authorisation, not the one from the intent.
        if (restartTimer > 0) {
            countDownTimer(restartTimer)
            val appPayload = presenter.getOrder()?.paymentAuthorizationAppCollection?.get(0)?.appPayload
            presenter.checkStatusPayment(appPayload?.transactionId, appPayload?.paymentId)
        }
        super.onResume()
    }

    override fun getRemainingTime(): Long = timeUntilFinished

    /**
     * Written only in onTick, so it can lag the real time by up to one second and stays 0 until
     * the first tick.
     */
    private var timeUntilFinished: Long = 0

    override fun countDownTimer(fullTime: Long) {
        timer = object : CountDownTimer(fullTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                this@PixAnotherMobileActivity.timeUntilFinished = millisUntilFinished
                // Shows minutes within the hour and seconds within the minute. For 125000 ms,
                // minutes are 2 - 0 = 2 and seconds are 125 - 120 = 5, giving "02:05"; whole hours
                // are dropped.
                tv_clock.text = "" + String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
            }

            // When the countdown expires without a final status, the failure screen opens for Pix.
            override fun onFinish() {
                startActivity(Intent(context, DigitalsPaymentFailActivity::class.java).apply {
                    putExtra(DigitalsPaymentFailActivity.PAYMENT_TYPE, DigitalsPaymentType.PIX)
                })
            }
        }
        timer.start()
    }

    override fun showOperationSucceeded(order: Order?) {
        if (order == null) {
            Toast.makeText(this, getString(R.string.activity_pix_error_generate_code), Toast.LENGTH_SHORT).show()
            return
        }
        // The timer is cancelled first so its onFinish cannot open the failure screen after a
        // successful payment.
        timer.cancel()
        order.createDate = DateFormatter.format(Calendar.getInstance().time, false)
        startActivity(Intent(context, PlaceOrderViewActivity::class.java).apply {
            putExtra(PlaceOrderViewActivity.ORDER, Gson().toJson(order))
            // CLEAR_TOP removes the activities above an existing PlaceOrderViewActivity in the
            // task instead of stacking a new copy over them.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
    }

    override fun showOperationCode(pixCode: String?) {
        // This screen shows the QR only; the code to copy is on the Pix screen.
    }

    override fun setQrCode(qrCode: String?) {
        showQrCodeImage(qrCode)
    }

    override fun setOrder(order: Order?) {
        this.order = order
    }

    override fun showOperationFailed() {
        startActivity(Intent(context, DigitalsPaymentFailActivity::class.java).apply {
            putExtra(DigitalsPaymentFailActivity.PAYMENT_TYPE, DigitalsPaymentType.PIX)
        })
    }

    override fun showOperationError() {
        Toast.makeText(this, getString(R.string.activity_pix_error_generate_code), Toast.LENGTH_SHORT).show()
    }

    private fun showQrCodeImage(qrCode: String?) {
        // Without an image the user sees a long toast, and the QR view keeps whatever it showed
        // before.
        if (qrCode == null) {
            Toast.makeText(this, getString(R.string.activity_payment_another_mobile_message_error), Toast.LENGTH_LONG).show()
            return
        }

        val qrCodeByte = Base64.decode(qrCode, Base64.DEFAULT)
        // decodeByteArray returns null for bytes that are not an image, which leaves the view
        // empty.
        val decodedByte = BitmapFactory.decodeByteArray(qrCodeByte, 0, qrCodeByte.size)
        iv_qr_code.setImageBitmap(decodedByte)
    }

    /**
     * Back does not leave the screen directly. It asks the user to confirm abandoning the payment.
     */
    override fun onBackPressed() {
        showAlertDialog()
    }

    override fun showAlertDialog() {
        showDialogDismiss(context)
    }

    private fun showDialogDismiss(context: Context) {
        val dialog = MibevelDialog(context, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.activity_pix_alert_title)
            setDescription(R.string.activity_pix_alert_description)
            setOkText(R.string.activity_pix_alert_close)
            // Confirming closes this screen and opens the cart with the RELOAD_CART flag set to 1.
            onOkClickListener = View.OnClickListener {
                finish()
                val intent = Intent(context, CartActivity::class.java).apply {
                    putExtra("RELOAD_CART", 1)
                }
                ContextCompat.startActivity(context, intent, null)
            }
            cancelText = context.getString(R.string.activity_pix_alert_continue)
            // Continuing only closes the dialog, and the timer and polling keep running.
            onCancelClickListener = View.OnClickListener {
                dismiss()
            }
        }.also { it.show() }
    }


    private fun returnToPixActivity() {
        // The timer is cancelled only if the presenter started it. timeUntilFinished is forwarded
        // as it stands, so it is 0 if no tick has happened yet. This activity is not finished, so
        // it stays on the back stack.
        if (::timer.isInitialized) timer.cancel()
        val intent = Intent(context, DigitalsPaymentActivity::class.java).apply {
            putExtra(DigitalsPaymentActivity.TIME_REMAINING, timeUntilFinished)
            putExtra(DigitalsPaymentActivity.APP_PAY_LOAD, Gson().toJson(appPayLoad))
            putExtra(DigitalsPaymentActivity.APP_ORDER, Gson().toJson(order))
            putExtra(DigitalsPaymentActivity.TYPE_PAYMENT, DigitalsPaymentType.PIX)
        }
        startActivity(intent)
    }
}
