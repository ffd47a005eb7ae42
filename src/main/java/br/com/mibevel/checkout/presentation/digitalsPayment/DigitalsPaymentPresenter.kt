/*
 * Sets up the payment screen from the order and its payload, starts the countdown, then polls the
 * payment status on a background loop. Each round queues a CartService request on the UI thread,
 * sleeps, and reads the time left from the view. statusReturn sets the volatile isFinal flag on a
 * finished or failed status, which ends the loop and keeps the outcome from being shown twice.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.enumeration.DigitalsPaymentType
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.DigitalPaymentStatus
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.concurrent.CountDownLatch

/**
 * Shows the payment of the order (its payload, or the order's first authorization's) and asks for
 * its status every 10 seconds while the countdown runs, until it is finished or failed.
 */
class DigitalsPaymentPresenter(private val view: DigitalsPaymentContract.View) : DigitalsPaymentContract.Presenter {

    override var appPayload: AppPayLoad? = null
        private set
    override var order: Order? = null
        private set
    private var type = DigitalsPaymentType.NONE
    @Volatile
    private var isFinal = false

    override fun init(appPayload: AppPayLoad?, timeRemaining: Long, order: Order?, type: Int) {
        this.type = type
        this.order = order
        // A payload passed in wins; otherwise the first payment authorization's payload is used,
        // and with no order or no payload the screen shows an error and nothing polls.
        this.appPayload = appPayload ?: order?.paymentAuthorizationAppCollection?.firstOrNull()?.appPayload
        val payload = this.appPayload
        if (order == null || payload == null) {
            view.showOperationError()
            return
        }
        view.setOrder(order)
        // Only Pix gets the code and the QR image; other types get the order and the countdown.
        if (type == DigitalsPaymentType.PIX) {
            view.showOperationCode(payload.code)
            view.setQrCode(payload.qRCodeBase64Image)
        }
        view.countDownTimer(timeRemaining)
        checkStatusPayment(payload.transactionId, payload.paymentId)
    }

    override fun checkStatusPayment(transactionId: String?, paymentId: String?) {
        doAsync {
            // Starts at 1 so the loop runs one round before the real time left is read.
            var remaining = 1L
            while (remaining > 0 && !isFinal) {
                uiThread {
                    CartService.getInstance().returnDigitalPaymentStatus(transactionId, paymentId, statusReturn,
                        order?.transparentCheckout?.sellerMerchantName, type, order?.orderId)
                }
                // Ten seconds between requests; the request is only queued, so its answer may
                // arrive during this sleep.
                Thread.sleep(10000)
                val read = CountDownLatch(1)
                // uiThread returns whether it posted the block; only then does the loop wait on
                // the latch, so the next check sees the time read on the UI thread, and otherwise
                // remaining keeps its last value.
                if (uiThread { remaining = view.getRemainingTime(); read.countDown() }) read.await()
            }
        }
    }

    private val statusReturn = object : CartCallback.CartDigitalPaymentStatusReturn {
        override fun returnSuccess(result: DigitalPaymentStatus) {
            val status = result.status ?: return
            // Answers to overlapping requests can still arrive after the outcome is set; isFinal
            // drops them.
            if (isFinal) return
            // Matches by substring, so any status containing finished or failed ends polling;
            // other statuses leave it running.
            if (status.contains("finished")) {
                isFinal = true
                view.showOperationSucceeded(order)
            } else if (status.contains("failed")) {
                isFinal = true
                view.showOperationFailed()
            }
        }

        // Errors are ignored; the loop asks again next round until the time runs out.
        override fun returnError(error: MibevelError) {}
    }
}
