/*
 * Drives the checkout's payment step against the test backend. Each test starts the session with
 * Payments.start, readies the cart and reaches the payment fragment through Payments.paymentStep.
 * The first test walks the option list, applies and removes a voucher, and picks a bank deposit
 * sub-option before moving to the resume step. The second taps next with no payment and expects a
 * prompt. Checks read both the views and the backend's cart and payments, and the @After hook
 * pauses opened screens and stops the backend, so tests share no state.
 */
package br.com.mibevel.payment

import android.app.AlertDialog
import android.widget.TextView
import br.com.mibevel.R
import br.com.mibevel.account.Account.dialogText
import br.com.mibevel.awaitMain
import br.com.mibevel.base.fragment.CheckoutResumeFragment
import br.com.mibevel.cart.Carts.cart
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.presentation.payment.CheckoutPaymentFragment
import br.com.mibevel.payment.Payments.choose
import br.com.mibevel.payment.Payments.option
import br.com.mibevel.payment.Payments.payments
import br.com.mibevel.payment.Payments.step
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PaymentStepTest {

    @After
    fun stop() = Payments.stop()

    /**
     * Reads the text of a view by id inside the fragment; requireView throws if the fragment has
     * no view yet.
     */
    private fun CheckoutPaymentFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun theStepListsTheCartsOptionsTakesAVoucherOffAndOnAndASubOptionThenGoesOn() {
        Payments.start()
        Payments.readyCart()
        val (checkout, payment) = Payments.paymentStep()
        // option matches a row whose first text starts with the name, so a label with more text
        // after the name, such as a price, still matches.
        listOf("Cartão de crédito", "Dois cartões de crédito", "Boleto bancário", "Pix", "Promissória", "Depósito bancário").forEach { payment.option(it) }

        payment.requireView().findViewById<TextView>(R.id.checkout_payment_gift_card).performClick()
        val voucher = ShadowDialog.getLatestDialog() as MibevelDialog
        voucher.getEditText().setText("vale50")
        voucher.findViewById<android.view.View>(R.id.mibevel_dialog_ok)!!.performClick()
        // The price is compared with the formatter's own output for 50, so the check does not
        // depend on how the locale writes currency.
        awaitMain { payment.text(R.id.checkout_payment_gift_card_price).takeIf { it == PriceFormatter.format(50f) } }
        assertEquals(50.0, cart().getAsJsonObject("Totalizer")["TotalOfGiftCardPayment"].asDouble, 0.001)
        payment.requireView().findViewById<android.view.View>(R.id.checkout_payment_remove_gift_card_button).performClick()
        // Removal is confirmed on the backend first: the cart's GiftCards array must be empty.
        awaitMain { cart().getAsJsonObject("Payment").getAsJsonArray("GiftCards").takeIf { it.size() == 0 } }
        // The screen has taken the answer too, or its old gift cards would go out with the next payment.
        awaitMain { true.takeIf { CartRepository.instance.cart?.payment?.giftCards.isNullOrEmpty() } }

        payment.choose("Depósito bancário")
        val banks = ShadowAlertDialog.getLatestAlertDialog()
        // The sub-option dialog lists two banks in this order, and clicking index 1 picks the
        // second; the payment recorded for the cart must then carry MethodId 112.
        assertEquals(listOf("Banco Azul", "Banco Verde"), (0 until banks.listView.adapter.count).map { banks.listView.adapter.getItem(it).toString() })
        shadowOf(banks).clickOnItem(1)
        awaitMain { payments().firstOrNull()?.takeIf { it["MethodId"].asString == "112" } }
        awaitMain { payment.option("Depósito bancário").takeIf { (it as android.widget.RadioButton).isChecked } }
        payment.requireView().findViewById<android.view.View>(R.id.checkout_payment_next).performClick()
        // step returns only once a resumed resume fragment fills the checkout container, which
        // shows the tap moved past payment.
        checkout.step<CheckoutResumeFragment>()
    }

    @Test
    fun withoutAPaymentNextAsksForOne() {
        Payments.start()
        Payments.readyCart()
        val (checkout, payment) = Payments.paymentStep()
        payment.option("Pix")
        payment.requireView().findViewById<android.view.View>(R.id.checkout_payment_next).performClick()
        assertEquals("Escolha uma forma de pagamento para continuar.", dialogText())
        // The container still holds the payment fragment and the backend recorded no payment, so
        // the prompt stopped the move.
        assertTrue(checkout.supportFragmentManager.findFragmentById(R.id.checkout_container) is CheckoutPaymentFragment)
        assertTrue(payments().isEmpty())
    }
}
