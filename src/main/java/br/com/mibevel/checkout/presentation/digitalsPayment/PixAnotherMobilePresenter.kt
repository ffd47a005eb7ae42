/*
 * Runs the status polling for the Pix QR screen. init rejects an order without payment
 * authorisations; otherwise it stores the order, starts the view's countdown and begins polling.
 * checkStatusPayment loops on a background thread, calling CartService with
 * digitalPaymentStatusReturn as the callback. The callback sets isSuccessOperation when a final
 * status arrives, and the loop reads that flag to stop.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import android.util.Log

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

class PixAnotherMobilePresenter(private val view: DigitalsPaymentContract.View): DigitalsPaymentContract.SecondaryPresenter {

    private var order: Order? = null
    /**
     * Volatile because the callback sets it and the polling thread reads it in its loop condition.
     */
    @Volatile
    var isSuccessOperation = false

    override fun init(appPayLoad: AppPayLoad?, timeRemaining: Long, order: Order?) {
        // A null order or an empty authorisation collection shows the error toast without starting
        // the timer or polling.
        if (order?.paymentAuthorizationAppCollection.isNullOrEmpty()) {
            view.showOperationError()
            return
        }
        this.order = order

        view.countDownTimer(timeRemaining)
        checkStatusPayment(appPayLoad?.transactionId, appPayLoad?.paymentId)
    }

    override fun getOrder(): Order? {
        return order
    }

    override fun checkStatusPayment(transactionId: String?, paymentId: String?) {
        doAsync {
            // firstTime makes sure at least one request is sent even when little time remains.
            var firstTime = true
            var finalTime: Long = 0

            // Polls every 10 seconds while more than 30 seconds remain and no final status has arrived
            while (firstTime || (finalTime > 30000 && !isSuccessOperation)) {
                CartService.getInstance().returnDigitalPaymentStatus(
                        transactionId,
                        paymentId,
                        digitalPaymentStatusReturn,
                        order?.transparentCheckout?.sellerMerchantName,
                        DigitalsPaymentType.PIX,
                        order?.orderId)

                Log.i("PIX REQUEST STATUS", "Final Time: $finalTime")
                Thread.sleep(10000)
                firstTime = false
                // The remaining time belongs to the view and is read on the UI thread, and the
                // latch makes this thread wait for it. For example, a value of 25000 fails the
                // 30000 check and ends the loop.
                val latch = CountDownLatch(1)
                uiThread {
                    finalTime = view.getRemainingTime()
                    latch.countDown()
                }
                latch.await()
            }
        }
    }

    var digitalPaymentStatusReturn: CartCallback.CartDigitalPaymentStatusReturn = object : CartCallback.CartDigitalPaymentStatusReturn {
        override fun returnSuccess(result: DigitalPaymentStatus) {
            if (result.status.isNullOrEmpty())
                return

            // "finished" is tested first, so a status containing both words counts as success.
            // Both outcomes set the flag so the loop stops.
            if (result.status.contains("finished")) {
                isSuccessOperation = true
                view.showOperationSucceeded(order)
            } else if (result.status.contains("failed")) {
                isSuccessOperation = true
                view.showOperationFailed()
            }
        }

        override fun returnError(mibevelError: MibevelError) {
            // An error leaves the flag false, so polling continues while time remains.
            isSuccessOperation = false
        }
    }
}
