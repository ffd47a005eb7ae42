/*
 * Robolectric tests of paying the checkout by credit card: one saved card with its code and
 * installments, adding a card and removing a saved one, and splitting the amount over two cards.
 * Each test starts Payments, readies the cart, reaches the payment step and chooses an option
 * there. It then opens the card screen from the intent checkout started and hands that screen's
 * result back with resultTo. Afterwards the fake backend's card and payment records are read to
 * check what the screens sent. Payments.stop runs after every test.
 */
package br.com.mibevel.payment

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.R
import br.com.mibevel.account.Account.dialogText
import br.com.mibevel.account.Account.resultTo
import br.com.mibevel.awaitMain
import br.com.mibevel.base.widget.CreditCardView
import br.com.mibevel.cart.Carts
import br.com.mibevel.checkout.presentation.card.add.CheckoutAddCardActivity
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardActivity
import br.com.mibevel.checkout.presentation.card.select.one.CheckoutSelectOneCardActivity
import br.com.mibevel.checkout.presentation.card.select.two.CheckoutSelectTwoCardsActivity
import br.com.mibevel.payment.Payments.choose
import br.com.mibevel.payment.Payments.payments
import br.com.mibevel.payment.Payments.startedForResult
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.dialog.MibevelDialog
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
class CardPaymentTest {

    @After
    fun stop() = Payments.stop()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Waits until the latest AlertDialog is showing, then clicks its item at the zero-based
     * position through the Robolectric shadow.
     */
    private fun chooseInstallment(position: Int) = shadowOf(awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }).clickOnItem(position)

    /**
     * Presses OK on the latest dialog; the cast throws if that dialog is not a MibevelDialog.
     */
    private fun okDialog() = (ShadowDialog.getLatestDialog() as MibevelDialog).findViewById<View>(R.id.mibevel_dialog_ok)!!.performClick()

    /**
     * The client's saved cards as the fake backend holds them; getValue throws if the client has
     * no entry.
     */
    private fun cards() = Carts.backend.payment.cards.getValue("ana.souza@example.com")

    @Test
    fun oneSavedCardWithItsCodeAndInstallmentsPaysTheCart() {
        Payments.start()
        Payments.readyCart()
        val (checkout, payment) = Payments.paymentStep()
        payment.choose("Cartão de crédito")
        val started = checkout.startedForResult<CheckoutSelectOneCardActivity>()
        val one = Payments.open<CheckoutSelectOneCardActivity>(started.intent)
        val card = one.findViewById<ViewPager>(R.id.choose_card_list).getChildAt(0).findViewById<CreditCardView>(R.id.my_cards_card_view)
        // The card view masks the first twelve digits as three XXXX groups and shows the last
        // four, then the holder and expiry with their labels.
        assertEquals(listOf("XXXX", "XXXX", "XXXX", "4242", "Titular", "ANA SOUZA", "Validade", "12/30"), texts(card))

        // Applying with an empty code sets an error on the code field. With a code but no
        // installment count, a dialog asks for one.
        one.click(R.id.choose_card_apply)
        assertEquals("Informe o código de segurança", one.findViewById<EditText>(R.id.choose_card_code).error.toString())
        one.findViewById<EditText>(R.id.choose_card_code).setText("123")
        one.click(R.id.choose_card_apply)
        assertEquals("Escolha o número de parcelas.", dialogText())
        one.click(R.id.choose_card_installment_box)
        // Item 1 is recorded as Installment 2 in the payment checked below.
        chooseInstallment(1)
        one.click(R.id.choose_card_apply)
        // Hands the card screen's result to checkout for the intent that started it.
        one.resultTo(checkout, started.intent)
        assertEquals(listOf("1", "2", "ana-visa"), payments().single().let { p -> listOf("MethodId", "Installment", "AccountId").map { p[it].asString } })
        assertEquals(Activity.RESULT_OK, shadowOf(one).resultCode)
        // The payment step then lists the option with the card's last four digits.
        awaitMain { payment.option("Cartão de crédito (final 4242)") }
    }

    /**
     * Runs option inside Payments' scope, so the call resolves to the option that Payments
     * declares for the fragment.
     */
    private fun br.com.mibevel.checkout.presentation.payment.CheckoutPaymentFragment.option(name: String) = with(Payments) { option(name) }

    @Test
    fun aNewCardIsSavedAmongTheClientsCardsAndASavedOneRemoved() {
        Payments.start()
        Payments.readyCart()
        val (checkout, payment) = Payments.paymentStep()
        payment.choose("Cartão de crédito")
        val chooser = Payments.open<CheckoutSelectOneCardActivity>(checkout.startedForResult<CheckoutSelectOneCardActivity>().intent)
        // Fires the toolbar action named Adicionar cartão, using the item id that Carts.menuItem
        // looks up.
        chooser.toolbar.menu.performIdentifierAction(with(Carts) { chooser.menuItem("Adicionar cartão") }.itemId, 0)
        val started = chooser.startedForResult<CheckoutAddCardActivity>()
        val add = Payments.open<CheckoutAddCardActivity>(started.intent)
        add.findViewById<EditText>(R.id.checkout_add_card_number).setText("5555444433331111")
        add.findViewById<EditText>(R.id.checkout_add_card_name).setText("ANA M SOUZA")
        add.findViewById<EditText>(R.id.checkout_add_card_validate).setText("1299")
        add.click(R.id.checkout_add_card_save)
        // Saving before a brand is chosen shows the brand error, and the screen stays open.
        assertEquals("Escolha a bandeira do cartão", add.findViewById<TextView>(R.id.checkout_add_card_brand_error).text.toString())
        val brands = add.findViewById<RecyclerView>(R.id.checkout_add_card_brands)
        // Measuring and laying out the brands list creates its child views, which the next step
        // searches for Mastercard.
        brands.measure(0, 0)
        brands.layout(0, 0, 720, 100)
        (0 until brands.childCount).map { brands.getChildAt(it) as TextView }.first { it.text == "Mastercard" }.performClick()
        add.click(R.id.checkout_add_card_save)
        add.resultTo(chooser, started.intent)
        // The new card is appended after the saved one, and its CardNumber holds the last four
        // digits of 5555444433331111.
        assertEquals(listOf("4242", "1111"), cards().map { it["CardNumber"].asString })
        val list = chooser.findViewById<ViewPager>(R.id.choose_card_list)
        // Waits until the pager holds both cards and shows the new one, at index 1, as current.
        awaitMain { list.takeIf { it.adapter!!.count == 2 && it.currentItem == 1 } }

        // Tapping the first card asks whether to remove it; confirming deletes 4242 from the
        // backend, leaving only 1111.
        list.getChildAt(0).findViewById<CreditCardView>(R.id.my_cards_card_view).performClick()
        okDialog()
        assertEquals("Cartão removido.", dialogText())
        assertEquals(listOf("1111"), cards().map { it["CardNumber"].asString })
    }

    @Test
    fun twoCardsPayPartsThatAddUpToWhatIsLeftToPay() {
        Payments.start()
        Payments.readyCart()
        // Gives the client a second saved card, so each of the two boxes can take a different one.
        Carts.backend.payment.cards.getValue("ana.souza@example.com").add(com.google.gson.JsonParser.parseString(
            """{"AccountId": "ana-master", "CardNumber": "1111", "HolderName": "ANA SOUZA", "DueDate": "10/29", "Brand": 2}""").asJsonObject)
        Carts.backend.cart.update(Carts.cart())
        val (checkout, payment) = Payments.paymentStep()
        payment.choose("Dois cartões de crédito")
        val two = Payments.open<CheckoutSelectTwoCardsActivity>(checkout.startedForResult<CheckoutSelectTwoCardsActivity>().intent)
        val boxes = listOf(R.id.checkout_select_two_cards_card_0, R.id.checkout_select_two_cards_card_1).map { two.findViewById<View>(it) }
        // For each box, the chooser's pager is set to that box's index. So box 0 takes ana-visa
        // and box 1 takes ana-master, the order the payments assert.
        boxes.forEachIndexed { position, box ->
            box.findViewById<View>(R.id.checkout_select_two_cards_card_box).performClick()
            val started = two.startedForResult<CheckoutChooseCardActivity>()
            val chooser = Payments.open<CheckoutChooseCardActivity>(started.intent)
            chooser.findViewById<ViewPager>(R.id.choose_card_list).currentItem = position
            chooser.findViewById<EditText>(R.id.choose_card_code).setText("321")
            chooser.click(R.id.choose_card_apply)
            chooser.resultTo(two, started.intent)
        }
        val total = Carts.cart()["Total"].asFloat
        boxes[0].findViewById<View>(R.id.checkout_select_two_cards_card_value_box).performClick()
        val price = ShadowDialog.getLatestDialog() as MibevelDialog
        // The value field reads digits as cents. For example, a total of 52.70 becomes 53.70 and
        // is typed as 5370, one real over the total, which is refused.
        price.getEditText().setText("%.2f".format(total + 1).filter { it.isDigit() })
        price.findViewById<View>(R.id.mibevel_dialog_ok)!!.performClick()
        assertEquals("O valor deve ser menor que o total da compra", price.getEditText().error.toString())
        // 2000 means 20.00, so the dialog closes and the second box takes the rest, which is the
        // total minus 20.
        price.getEditText().setText("2000")
        price.findViewById<View>(R.id.mibevel_dialog_ok)!!.performClick()
        assertTrue(!price.isShowing)
        // Only digits and the comma are compared, so the check ignores whatever else surrounds the
        // amount in the label.
        assertEquals("%.2f".format(total - 20).replace('.', ','), texts(boxes[1].findViewById(R.id.checkout_select_two_cards_card_value)).single().filter { it.isDigit() || it == ',' })

        two.click(R.id.checkout_select_two_cards_next)
        // Next is refused without installments; each box then takes its first installment item.
        assertEquals("Escolha o parcelamento", dialogText())
        boxes.forEach { box ->
            box.findViewById<View>(R.id.checkout_select_two_cards_card_installment_box).performClick()
            chooseInstallment(0)
        }
        two.click(R.id.checkout_select_two_cards_next)
        // Waits until the screen finishes after the second Next.
        awaitMain { two.isFinishing.takeIf { it } }
        assertEquals(listOf("ana-visa", "ana-master"), payments().map { it["AccountId"].asString })
        assertEquals(20.0, payments()[0]["Value"].asDouble, 0.001)
        // The two payment values add up to the cart total within 0.001.
        assertEquals(total.toDouble(), payments().sumOf { it["Value"].asDouble }, 0.001)
    }
}
