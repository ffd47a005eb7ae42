/*
 * Robolectric tests of cashback and promissory payment: using part of a cashback balance on the
 * cart, showing the client's cashback wallet from the home menu, and paying the rest with a
 * promissory. Payments.start takes name-to-configuration pairs. The cashback pair gives a
 * provider, a redemption code and a checkout text, and the promissory pair's text reappears as
 * that screen's description. Results go back to checkout through resultTo, and the fake backend's
 * cart and payment records are checked afterwards.
 */
package br.com.mibevel.payment

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import br.com.mibevel.R
import br.com.mibevel.account.Account.dialogText
import br.com.mibevel.account.Account.menuItem
import br.com.mibevel.account.Account.resultTo
import br.com.mibevel.awaitMain
import br.com.mibevel.base.cashback.presenter.CashbackActivity
import br.com.mibevel.cart.Carts
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.presentation.cashback.CheckoutCashbackActivity
import br.com.mibevel.checkout.presentation.promissoryCredit.PromissoryPaymentActivity
import br.com.mibevel.payment.Payments.choose
import br.com.mibevel.payment.Payments.payments
import br.com.mibevel.payment.Payments.startedForResult
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.HomeActivity
import org.robolectric.Robolectric
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CashbackAndPromissoryTest {

    @After
    fun stop() = Payments.stop()

    private val cashback = "cashback" to mapOf("provider" to "cashback", "redemptionCode" to "CASHBACK", "checkoutText" to "Use seu saldo nesta compra.")

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun cashbackUpToTheBalanceIsUsedOnTheCart() {
        Payments.start(cashback)
        Payments.readyCart()
        val (checkout, payment) = Payments.paymentStep()
        payment.choose("Cashback")
        val started = checkout.startedForResult<CheckoutCashbackActivity>()
        val screen = Payments.open<CheckoutCashbackActivity>(started.intent)
        // Waits until the balance has loaded and reads as 30 formatted by PriceFormatter.
        awaitMain { screen.text(R.id.text_balance_available).takeIf { it == PriceFormatter.format(30f) } }
        val input = screen.findViewById<EditText>(R.id.input_value)
        // Digits are read as cents, so 4000 is 40.00. That is over the 30 balance, so the field
        // shows an error and the use button stays disabled.
        input.setText("4000")
        assertEquals("Por favor, informe um valor menor que o valor máximo", input.error.toString())
        assertFalse(screen.findViewById<View>(R.id.btn_use).isEnabled)

        // 1000 is 10.00, which is within the balance; the gift card below records Value 10.0.
        input.setText("1000")
        screen.findViewById<View>(R.id.btn_use).performClick()
        screen.resultTo(checkout, started.intent)
        // After the result returns, the test confirms the dialog checkout shows, then waits for
        // the app's cart to hold a gift card.
        val dialog = awaitMain { (ShadowDialog.getLatestDialog() as? MibevelDialog)?.takeIf { it.isShowing } }
        dialog.findViewById<View>(R.id.mibevel_dialog_ok)!!.performClick()
        awaitMain { CartRepository.instance.cart?.payment?.giftCards?.firstOrNull() }
        // Reads the gift card back from the cart that Carts holds.
        val card = Carts.cart().getAsJsonObject("Payment").getAsJsonArray("GiftCards")[0].asJsonObject
        assertEquals(listOf("52998224725", "cashback", "10.0"), listOf("Id", "Provider", "Value").map { card[it].asString })
    }

    @Test
    fun theCashbackScreenShowsTheClientsWallet() {
        Payments.start(cashback)
        // Builds and sets up a home screen directly, then follows its Meu cashback menu item to
        // the started intent.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.menuItem("Meu cashback").performClick()
        val screen = Payments.open<CashbackActivity>(home.awaitStarted())
        // Waiting for the 30 balance first means the wallet has loaded before the pending, days
        // and expiring values are read.
        awaitMain { screen.text(R.id.text_balance_available).takeIf { it == PriceFormatter.format(30f) } }
        assertEquals(listOf(PriceFormatter.format(15f), "Expira nos próximos 12 dias", PriceFormatter.format(5f)),
            listOf(R.id.text_value_pending, R.id.text_days, R.id.text_value_expire).map { screen.text(it) })
        assertEquals("Meu cashback", screen.title)
    }

    @Test
    fun aPromissoryPaysWhatTheCashbackLeavesWithItsFirstDeadlines() {
        Payments.start(cashback, "promissory" to "Pague em até 90 dias.")
        Payments.readyCart()
        // Puts a cashback gift card already in use, asking 12.34, on the cart and stores that cart
        // on the backend. The promissory then pays what remains, and the expected 40.36 is figured
        // with the cashback applied.
        Carts.cart().getAsJsonObject("Payment").add("GiftCards", JsonParser.parseString("""[{"Id": "52998224725", "Provider": "cashback", "IsInUse": true, "Asked": 12.34, "Balance": 30}]"""))
        Carts.backend.cart.update(Carts.cart())
        val (checkout, payment) = Payments.paymentStep()
        payment.choose("Promissória")
        val started = checkout.startedForResult<PromissoryPaymentActivity>()
        val screen = Payments.open<PromissoryPaymentActivity>(started.intent)
        assertEquals("Pague em até 90 dias.", screen.text(R.id.promissory_text_description_payment))
        // While the store takes no promissory, the refusal shows and the screen stays.
        val promissory = Carts.backend.payment.types.first { type -> type.getAsJsonArray("Methods").any { it.asJsonObject["Id"].asInt == 18 } }
        // remove returns the methods so they can be put back later. Until then, the empty array
        // leaves the store without the promissory method for the first click.
        val methods = promissory.remove("Methods")
        promissory.add("Methods", JsonArray())
        screen.findViewById<View>(R.id.promissory_payment_button).performClick()
        assertEquals("Forma de pagamento indisponível.", dialogText())
        assertFalse(screen.isFinishing)
        // Gson's add replaces the empty array with the saved methods, so the second click goes
        // through.
        promissory.add("Methods", methods)
        screen.findViewById<View>(R.id.promissory_payment_button).performClick()
        screen.resultTo(checkout, started.intent)
        // Expects a single payment: method 18, one installment, DeadLines 30 and Value 40.36.
        assertEquals(listOf("18", "1", "30", "40.36"), payments().single().let { p -> listOf("MethodId", "Installment", "DeadLines", "Value").map { p[it].asString } })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(true, texts(payment.requireView()).contains("Promissória"))
    }
}
