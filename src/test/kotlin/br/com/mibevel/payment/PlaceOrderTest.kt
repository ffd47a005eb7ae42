/*
 * Tests placing an order paid by bank slip, from the resume step onward. A private helper reaches
 * the payment step, chooses bank slip, waits until the screen's cart holds the selected method and
 * taps next to land on the resume fragment. The first test follows the placed-order screen: the
 * order number, the slip code split into two masked lines, copying to the clipboard, downloading a
 * PDF through a chooser, tracking the order and continuing. The second test sets a scheduled
 * delivery and expects an alert that leads back to the payment step with no order placed.
 */
package br.com.mibevel.payment

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.dialog.BankSlipAlertDialog
import br.com.mibevel.base.fragment.CheckoutResumeFragment
import br.com.mibevel.cart.Carts
import br.com.mibevel.checkout.presentation.payment.CheckoutPaymentFragment
import br.com.mibevel.orders.presentation.detail.OrderDetailActivity
import br.com.mibevel.payment.Payments.choose
import br.com.mibevel.payment.Payments.step
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.texts
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlaceOrderTest {

    @After
    fun stop() = Payments.stop()

    /**
     * Clicks the view with this id in the activity; a missing id makes performClick fail with a
     * NullPointerException.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** The checkout paid by bank slip, on its resume step. */
    private fun resumeWithBankSlip(): Pair<br.com.mibevel.base.CheckoutActivity, CheckoutResumeFragment> {
        val (checkout, payment) = Payments.paymentStep()
        payment.choose("Boleto bancário")
        // Next is tapped only once the screen's cart carries a selected method, because with no
        // payment the step asks for one instead of moving on.
        awaitMain { br.com.mibevel.cart.manager.CartRepository.instance.cart?.payment?.selectedPaymentMethods?.firstOrNull() }
        payment.requireView().findViewById<View>(R.id.checkout_payment_next).performClick()
        return checkout to checkout.step()
    }

    @Test
    fun theOrderPlacedShowsItsNumberCopiesAndDownloadsItsBankSlipAndTracksTheOrder() {
        // The informer text holds bold markup. The assertion below expects the resume step to show
        // it as plain text without the tags.
        Payments.start("bankSlipLessTwoDaysInformer" to "Boletos levam até <b>2 dias úteis</b> para compensar.")
        Payments.readyCart()
        val (checkout, resume) = resumeWithBankSlip()
        assertTrue(texts(resume.requireView()).contains("Boletos levam até 2 dias úteis para compensar."))
        resume.requireView().findViewById<View>(R.id.checkout_resume_place_order).performClick()
        val placed = Payments.open<PlaceOrderViewActivity>(checkout.awaitStarted())
        // The backend records placed orders under the client's account, and its first entry is the
        // order just placed in this fresh session.
        val order = Carts.backend.account.orders.getValue("ana.souza@example.com")[0]
        assertTrue(texts(placed.window.decorView).containsAll(listOf("Obrigado, Ana!", "Pedido nº ${order["OrderId"].asString}")))
        // The slip's code shows in its two masked lines.
        val code = order.getAsJsonArray("PaymentData")[0].asJsonObject["BankSlipCode"].asString
        // The expected lines come from slicing the code. For a code beginning
        // 123456789012345678901, the first line is 12345.67890 12345.678901. The second line joins
        // characters 21 to 25 and 26 to 31 with a dot, then puts character 32 alone between
        // spaces, then the rest.
        assertEquals(listOf("${code.substring(0, 5)}.${code.substring(5, 10)} ${code.substring(10, 15)}.${code.substring(15, 21)}",
                "${code.substring(21, 26)}.${code.substring(26, 32)} ${code[32]} ${code.substring(33)}"),
            listOf(R.id.place_order_barcode_1, R.id.place_order_barcode_2).map { placed.findViewById<TextView>(it).text.toString() })

        placed.click(R.id.copy_barcode)
        val clipboard = placed.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button must put the raw code on the clipboard, without the dots and spaces of
        // the masked lines.
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Storage permissions are granted before the save tap, which writes the PDF checked below.
        shadowOf(MibevelApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        placed.click(R.id.save_barcode)
        val chooser = placed.awaitStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The file is read as ISO-8859-1 so every byte maps to one character. It must start with
        // the %PDF header and contain the order's slip title.
        val pdf = File(placed.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "mobfiqpdf/${order["OrderId"].asString}.pdf")
        assertTrue(pdf.readText(Charsets.ISO_8859_1).startsWith("%PDF") && pdf.readText(Charsets.ISO_8859_1).contains("Boleto do pedido ${order["OrderId"].asString}"))

        placed.click(R.id.track_order)
        val detail = placed.awaitStarted()
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        // The order extra is a JSON string, and its OrderId must match the placed order.
        assertEquals(order["OrderId"].asString, JsonParser.parseString(detail.getStringExtra(OrderDetailActivity.ORDER_EXTRA)).asJsonObject["OrderId"].asString)

        placed.click(R.id.continue_button)
        // Continue must start the initial screen and finish the placed-order screen.
        assertEquals(InitializedScreen::class.java.name, placed.awaitStarted().component!!.className)
        assertTrue(placed.isFinishing)
    }

    @Test
    fun aBankSlipForADeliveryInUnderTwoDaysAsksToChangeTheDatesOrThePayment() {
        Payments.start()
        Payments.readyCart()
        val cart = Carts.cart()
        // The scheduled freight gets its first available delivery window, and every item is
        // switched to it. The test relies on this delivery to raise the two-day bank slip alert.
        val scheduled = Carts.backend.cart.shipping(cart).getAsJsonArray("Freights").map { it.asJsonObject }.first { it["Id"].asString == "agendada" }
        scheduled.add("SelectedDeliveryWindows", scheduled.getAsJsonArray("AvailableDeliveryWindows")[0])
        Carts.backend.cart.items(cart).forEach { it.addProperty("SelectedFreightId", "agendada") }
        Carts.backend.cart.update(cart)
        val (checkout, resume) = resumeWithBankSlip()
        resume.requireView().findViewById<View>(R.id.checkout_resume_place_order).performClick()
        val alert = awaitMain { (ShadowDialog.getLatestDialog() as? BankSlipAlertDialog)?.takeIf { it.isShowing } }
        assertTrue(alert.findViewById<TextView>(R.id.dialog_bank_slip_alert_body_text)!!.text.startsWith("O boleto leva até 2 dias úteis"))
        // Choosing to change the payment must bring back the payment step, and the client must
        // have no order.
        alert.findViewById<View>(R.id.dialog_bank_slip_button_alter_payment)!!.performClick()
        checkout.step<CheckoutPaymentFragment>()
        assertTrue(Carts.backend.account.orders["ana.souza@example.com"].isNullOrEmpty())
    }
}
