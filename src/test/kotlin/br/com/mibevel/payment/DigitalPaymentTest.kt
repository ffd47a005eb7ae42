/*
 * Robolectric tests of Pix payment after the order is placed. A Pix paid in the bank's app empties
 * the cart and shows the placed order, while one not paid in time, or one that failed, leads to
 * the fail screen and back to the cart. placedWithPix drives checkout from choosing Pix through
 * placing the order and returns the intent meant for the Pix screen. pixScreen builds that screen,
 * and leaveAndComeBack takes it through a stop and restart. Each test sets the status of the fake
 * backend's single digital payment just before that return and checks how the screen reacts.
 */
package br.com.mibevel.payment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.fragment.CheckoutResumeFragment
import br.com.mibevel.cart.Carts
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.presentation.digitalsPayment.DigitalsPaymentActivity
import br.com.mibevel.checkout.presentation.digitalsPayment.DigitalsPaymentFailActivity
import br.com.mibevel.checkout.presentation.digitalsPayment.PixAnotherMobileActivity
import br.com.mibevel.payment.Payments.choose
import br.com.mibevel.payment.Payments.payments
import br.com.mibevel.payment.Payments.startedForResult
import br.com.mibevel.payment.Payments.step
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DigitalPaymentTest {

    @After
    fun stop() = Payments.stop()

    /** The order placed with Pix, as the resume hands it to the Pix screen. */
    private fun placedWithPix(): Intent {
        Payments.start()
        Payments.readyCart()
        val (checkout, payment) = Payments.paymentStep()
        payment.choose("Pix")
        // Waits until choosing Pix has recorded a payment on the backend and the app's cart has a
        // selected method, so Next and the place-order button act on it.
        awaitMain { payments().firstOrNull() }
        awaitMain { CartRepository.instance.cart?.payment?.selectedPaymentMethods?.firstOrNull() }
        payment.requireView().findViewById<View>(R.id.checkout_payment_next).performClick()
        // Placing the order from the resume step starts the next screen, whose intent is returned.
        checkout.step<CheckoutResumeFragment>().requireView().findViewById<View>(R.id.checkout_resume_place_order).performClick()
        return checkout.awaitStarted()
    }

    private fun pixScreen(intent: Intent): ActivityController<DigitalsPaymentActivity> =
        Robolectric.buildActivity(DigitalsPaymentActivity::class.java, intent).setup()

    /** The client leaves for the bank's app and comes back. */
    private fun ActivityController<*>.leaveAndComeBack() = pause().stop().restart().start().resume()

    /**
     * The only digital payment on the fake backend; single throws if there are none or several.
     */
    private fun payment(): JsonObject = Carts.backend.payment.digital.values.single()

    @Test
    fun aPixPaidInTheBanksAppEmptiesTheCartAndShowsTheOrder() {
        val intent = placedWithPix()
        // The intent carries 21 as its payment type; the fail screen later gets the same value.
        assertEquals(21, intent.getIntExtra(DigitalsPaymentActivity.TYPE_PAYMENT, 0))
        val controller = pixScreen(intent)
        val pix = controller.get()
        val code = JsonParser.parseString(intent.getStringExtra(DigitalsPaymentActivity.APP_PAY_LOAD)).asJsonObject["Code"].asString
        // The screen shows the first 21 characters of the payload's code, followed by an ellipsis.
        assertEquals(code.take(21) + "...", pix.findViewById<TextView>(R.id.tv_pix_code).text.toString())
        // Two seconds of main-looper time bring the countdown just under ten minutes, so the clock
        // reads from 09:50 to 09:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(pix.findViewById<TextView>(R.id.tv_clock).text.matches(Regex("09:5\\d")))

        payment().addProperty("Status", "finished")
        controller.leaveAndComeBack()
        // A finished status makes the screen start PlaceOrderViewActivity, with the order passed
        // as JSON.
        val placed = pix.awaitStarted()
        assertEquals(PlaceOrderViewActivity::class.java.name, placed.component!!.className)
        val order = JsonParser.parseString(placed.getStringExtra(PlaceOrderViewActivity.ORDER)).asJsonObject
        assertEquals(payment()["OrderId"].asString, order["OrderId"].asString)
        // The backend then marks the order payment-approved, and the app's cart becomes empty.
        assertEquals("payment-approved", Carts.backend.payment.order(order["OrderId"].asString)!!["Status"].asString)
        awaitMain { CartRepository.instance.cart?.takeIf { it.items.isEmpty() } }
        controller.pause()
    }

    @Test
    fun aPixNotPaidInTimeOnAnotherPhoneOrFailedOpensTheFailScreen() {
        val controller = pixScreen(placedWithPix())
        val pix = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        pix.findViewById<View>(R.id.btn_pay_another_cel).performClick()
        // Paying on another phone opens a screen that shows a QR code image.
        val other = Payments.open<PixAnotherMobileActivity>(pix.awaitStarted())
        assertTrue(other.findViewById<ImageView>(R.id.iv_qr_code).drawable != null)
        // Ten minutes of main-looper time run out the countdown, and the fail screen starts with
        // the same payment type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        val timeout = other.awaitStarted()
        assertEquals(DigitalsPaymentFailActivity::class.java.name, timeout.component!!.className)
        assertEquals(21, timeout.getIntExtra(DigitalsPaymentFailActivity.PAYMENT_TYPE, 0))

        // Back on the Pix screen, a failed status starts the fail screen for a result.
        payment().addProperty("Status", "failed")
        controller.leaveAndComeBack()
        val started = pix.startedForResult<DigitalsPaymentFailActivity>()
        val fail = Payments.open<DigitalsPaymentFailActivity>(started.intent)
        assertEquals("O pagamento não foi confirmado a tempo. Tente outra vez ou escolha outra forma de pagamento.",
            fail.findViewById<TextView>(R.id.digitals_payment_fail_description).text.toString())
        fail.findViewById<View>(R.id.digitals_payment_fail_back_to_cart).performClick()
        // Delivers the fail screen's result to the Pix screen; with back-to-cart, the Pix screen
        // finishes and passes RESULT_BACK_TO_CART on.
        shadowOf(pix).receiveResult(started.intent, shadowOf(fail).resultCode, null)
        assertTrue(pix.isFinishing)
        assertEquals(DigitalsPaymentFailActivity.RESULT_BACK_TO_CART, shadowOf(pix).resultCode)
        controller.pause()
    }
}
