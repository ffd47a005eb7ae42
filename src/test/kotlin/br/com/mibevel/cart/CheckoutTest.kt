/*
 * Robolectric tests of the checkout flow opened by the cart's checkout button, run against the
 * Carts backend. Each test buys items, usually logs in, then calls checkout, which waits for the
 * cart to load, clicks checkout and builds the CheckoutActivity from the intent the cart screen
 * started. The controller is kept in checkoutScreen so a test can pause and resume the checkout
 * around a child screen. step waits until the wanted fragment is the resumed one in the checkout
 * container, toAddress passes the profile step, and option finds freight rows by their
 * description. Assertions compare what the fragments show with the backend's cart, terms and
 * orders.
 */
package br.com.mibevel.cart

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.R
import br.com.mibevel.account.Account.click
import br.com.mibevel.account.Account.dialogText
import br.com.mibevel.account.Account.logIn
import br.com.mibevel.account.Account.resultTo
import br.com.mibevel.account.Account.type
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.CheckoutActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.fragment.CheckoutResumeFragment
import br.com.mibevel.cart.Carts.buy
import br.com.mibevel.cart.Carts.cart
import br.com.mibevel.cart.Carts.cartScreen
import br.com.mibevel.cart.Carts.items
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.presentation.address.CheckoutAddressFragment
import br.com.mibevel.checkout.presentation.payment.CheckoutPaymentFragment
import br.com.mibevel.payment.Payments.choose
import br.com.mibevel.checkout.presentation.profile.CheckoutProfileFragment
import br.com.mibevel.client.presentation.address.ClientAddressActivity
import br.com.mibevel.launch
import br.com.mibevel.rows
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.splash.terms.presentation.AccessTermsActivity
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    @After
    fun stop() = Carts.stop()

    /**
     * Kept so a test can pause and resume the checkout while another activity runs for a result.
     */
    private lateinit var checkoutScreen: ActivityController<CheckoutActivity>

    /** The cart's checkout button, with the cart loaded, and the step it opens on. */
    private fun checkout(): CheckoutActivity {
        val screen = cartScreen()
        // The checkout button is clicked only once the cart content is visible.
        awaitMain { screen.findViewById<View>(R.id.cart_content).takeIf { it.visibility == View.VISIBLE } }
        screen.findViewById<View>(R.id.cart_checkout).performClick()
        // Robolectric does not launch started activities by itself, so the intent the cart screen
        // started is used to build and set up the checkout.
        checkoutScreen = Robolectric.buildActivity(CheckoutActivity::class.java, screen.awaitStarted()).setup()
        return checkoutScreen.get()
    }

    private inline fun <reified T : Fragment> CheckoutActivity.step(): T =
        awaitMain { (supportFragmentManager.findFragmentById(R.id.checkout_container) as? T)?.takeIf { it.isResumed } }

    /**
     * requireView throws while the fragment has no view, so this is used only on fragments
     * returned by step.
     */
    private fun Fragment.view(id: Int): View = requireView().findViewById(id)

    /** The profile of the logged client, as the cart has it, goes on to the address step, which selects the first address after a second. */
    private fun CheckoutActivity.toAddress(): CheckoutAddressFragment {
        val profile = step<CheckoutProfileFragment>()
        // The name field fills from the cart's client asynchronously; next is clicked only once it
        // has text.
        awaitMain { (profile.view(R.id.name_personal_info) as EditText).text.takeIf { it.isNotEmpty() } }
        profile.view(R.id.checkout_profile_next).performClick()
        // The one-second idle advances the paused main looper, so delayed work posted by the
        // address step runs before the caller looks at freights.
        return step<CheckoutAddressFragment>().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
    }

    /** The freight options a freight list shows, by their description: tapping one chooses it. */
    private fun CheckoutAddressFragment.option(description: String, list: RecyclerView = view(R.id.checkout_address_select_freight_list) as RecyclerView): View =
        awaitMain { rows(list).firstOrNull { description in texts(it) } }

    @Test
    fun theCartsCheckoutRunsProfileAddressAndResumeAndPlacesTheOrderAtTheAddressAddedInTheStep() {
        Carts.start()
        Carts.logIn()
        buy("s1a" to 2)
        val checkout = checkout()
        // The header lists all four steps while the flow is still on the first.
        assertEquals(listOf("Dados", "Entrega", "Pagamento", "Resumo"), texts(checkout.checkoutController))
        val address = checkout.toAddress()
        // Passing the profile step writes the client's first name into the backend cart.
        assertEquals("Ana", cart().getAsJsonObject("Client")["FirstName"].asString)
        address.view(R.id.checkout_address_add_address).performClick()
        // The checkout is paused while the address screen runs and resumed afterwards, so it
        // handles the result as it would after a real return.
        checkoutScreen.pause()
        val started = checkout.awaitStarted()
        launch<ClientAddressActivity>(started).apply {
            type(R.id.client_address_postal_code, "01310100")
            // The postal code lookup fills the street asynchronously, so the receiver and number
            // are typed only after the street appears.
            awaitMain { findViewById<EditText>(R.id.client_address_street).text.takeIf { it.isNotEmpty() } }
            type(R.id.client_address_receiver, "Ana Souza")
            type(R.id.client_address_street_number, "2200")
            click(R.id.save_changes_button)
        }.resultTo(checkout, started)
        checkoutScreen.resume()
        // Idles so the new address and its freights load before a freight is chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        address.option("Entrega normal").performClick()
        // The choice must reach the backend item's SelectedFreightId first, and only then does the
        // test check that the radio button is checked.
        awaitMain { cart().getAsJsonArray("Items")[0].asJsonObject.get("SelectedFreightId") }
        awaitMain { address.option("Entrega normal").findViewById<android.widget.RadioButton>(R.id.checkout_address_select_freight_option_check).takeIf { it.isChecked } }
        address.view(R.id.btn_next).performClick()

        val payment = checkout.step<CheckoutPaymentFragment>()
        payment.choose("Boleto bancário")
        // Next is clicked only after the repository's cart has a selected payment method.
        awaitMain { CartRepository.instance.cart?.payment?.selectedPaymentMethods?.firstOrNull() }
        payment.view(R.id.checkout_payment_next).performClick()
        val resume = checkout.step<CheckoutResumeFragment>()
        assertEquals("Resumo", checkout.title)
        // Two coffees at 18.9 plus 14.9 freight give 37.8 + 14.9 = 52.7, the same Total the placed
        // order carries.
        assertTrue(texts(resume.requireView()).containsAll(listOf("Ana Souza\nana.souza@example.com", "Avenida Paulista, 2200 - Bela Vista - São Paulo/SP - 01310100", PriceFormatter.format(37.8f + 14.9f))))
        resume.view(R.id.checkout_resume_place_order).performClick()
        // Placing the order starts PlaceOrderViewActivity with the order as JSON in ORDER, empties
        // the backend cart, keeps the order under the client's email with the new address's
        // number, and finishes the checkout.
        val placed = checkout.awaitStarted()
        assertEquals(PlaceOrderViewActivity::class.java.name, placed.component!!.className)
        val order = JsonParser.parseString(placed.getStringExtra("ORDER")).asJsonObject
        assertEquals("MB1001", order["OrderId"].asString)
        assertEquals(52.7, order["Total"].asDouble, 0.001)
        assertEquals(listOf<Pair<String, Int>>(), items())
        val kept = Carts.backend.account.orders["ana.souza@example.com"]!![0]
        assertEquals(listOf("MB1001", "2200"), listOf(kept["OrderId"].asString, kept.getAsJsonObject("ShippingAddress")["Number"].asString))
        assertTrue(checkout.isFinishing)
    }

    @Test
    fun aPickupShowsItsStoreAndWantsWhoPicksItUpBeforeThePayment() {
        // The override makes a receiver name required and sets the message the address step shows
        // for it.
        Carts.start("obligatoryResponsibleForDelivery" to mapOf("ReceiverNameRequired" to "true", "Message" to "Informe quem vai retirar o pedido."))
        Carts.logIn()
        buy("s1a" to 1)
        val checkout = checkout()
        val address = checkout.toAddress()
        address.option("Retirada na Loja Paulista").performClick()
        // Choosing the pickup shows a block with the store's name and its time window.
        val pickup = awaitMain { address.view(R.id.checkout_address_withdraw_information_block).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(listOf("Retirada na Loja Paulista", "Em até 1 dia útil"), texts(pickup))
        assertTrue("Informe quem vai retirar o pedido." in texts(address.view(R.id.check_responsible_delivery)))
        // Next stays disabled until a receiver name is typed.
        assertFalse(address.view(R.id.btn_next).isEnabled)

        (address.view(R.id.responsible_delivery_input) as EditText).setText("Carlos Souza")
        address.view(R.id.btn_next).performClick()
        checkout.step<CheckoutPaymentFragment>()
        // The typed name reaches the backend as the single chosen freight's ReceiverName.
        assertEquals("Carlos Souza", Carts.backend.cart.chosenFreights(cart()).single()["ReceiverName"].asString)
    }

    @Test
    fun theProfileWantsItsFieldsAndTheTermsThenSendsTheTerms() {
        // Two checkboxes are configured, and the profile's terms checkbox shows the first one's
        // Title.
        Carts.start("CheckoutTerms" to mapOf("Checkbox" to listOf(mapOf("Name" to "terms", "Title" to "Li e aceito os termos"), mapOf("Name" to "news", "Title" to "Quero receber ofertas"))))
        Carts.logIn()
        buy("s1a" to 1)
        val checkout = checkout()
        val profile = checkout.step<CheckoutProfileFragment>()
        val name = profile.view(R.id.name_personal_info) as EditText
        val terms = profile.view(R.id.checkout_terms) as CheckBox
        awaitMain { name.text.takeIf { it.isNotEmpty() } }
        assertEquals("Li e aceito os termos", terms.text.toString())
        // With the name cleared and the terms unchecked, next sets an error on both fields and
        // sends no terms to the backend.
        name.setText("")
        profile.view(R.id.checkout_profile_next).performClick()
        assertEquals("Informe o nome", name.error.toString())
        assertEquals("Campo obrigatório", terms.error.toString())
        assertTrue(Carts.backend.cart.terms.isEmpty())

        // The terms link opens AccessTermsActivity with the checkout flag set.
        profile.view(R.id.txt_redirect_to_termo_uso).performClick()
        val opened = checkout.awaitStarted()
        assertEquals(AccessTermsActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getBooleanExtra("checkout", false))

        name.setText("Ana Maria")
        terms.isChecked = true
        profile.view(R.id.checkout_profile_next).performClick()
        checkout.step<CheckoutAddressFragment>()
        // Terms are kept per session key: the checked box goes as True, the unchecked second one
        // as an empty string, and the name as typed.
        val sent = Carts.backend.cart.terms.getValue(MibevelServiceConfig.sessionKey!!)
        assertEquals(listOf("True", "", "Ana Maria"), listOf("Termos", "News", "Name").map { sent[it].asString })
        assertEquals("Ana Maria", cart().getAsJsonObject("Client")["FirstName"].asString)
    }

    @Test
    fun aRegisteredClientsEmailAsksForTheLoginWhoseAnswerReachesTheProfile() {
        Carts.start()
        buy("s1a" to 1)
        val checkout = checkout()
        val profile = checkout.step<CheckoutProfileFragment>()
        // With no client logged in, the full form stays hidden until an email is given.
        awaitMain { profile.view(R.id.full_form_personal_info).takeIf { it.visibility == View.GONE } }
        (profile.view(R.id.email_personal_info) as EditText).setText("ana.souza@example.com")
        profile.view(R.id.checkout_profile_next).performClick()
        // A registered email brings up the login placeholder, and the backend cart marks
        // CanEditData false.
        val placeHolder = awaitMain { (profile.view(R.id.checkout_profile_require_login_place_holder) as MibevelPlaceHolder).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(false, cart()["CanEditData"].asBoolean)

        placeHolder.button.performClick()
        // The placeholder's button starts LoginActivity for a result; the test launches it from
        // that intent, logs in and hands the result back to the checkout.
        val started = shadowOf(checkout).nextStartedActivityForResult.intent
        launch<LoginActivity>(started).apply { logIn("ana.souza@example.com", "Segredo123") }.resultTo(checkout, started)
        // Once the result arrives, the profile fills with the first name, the placeholder hides
        // and the cart may be edited again.
        awaitMain { (profile.view(R.id.name_personal_info) as EditText).text.toString().takeIf { it == "Ana" } }
        assertEquals(View.GONE, placeHolder.visibility)
        assertEquals(true, cart()["CanEditData"].asBoolean)
    }

    @Test
    fun theAddressStepWantsEveryFreightAndItsDeliveryWindowBeforeTheNextStep() {
        Carts.start()
        Carts.logIn()
        buy("s1a" to 1, "s11a" to 1)
        val checkout = checkout()
        val address = checkout.toAddress()
        // This only waits for the freight list; nothing is chosen, so next is refused with a
        // dialog.
        address.option("Entrega normal")
        address.view(R.id.btn_next).performClick()
        assertEquals("Escolha uma opção de entrega para continuar.", dialogText())

        address.option("Entrega normal").performClick()
        // Choosing Entrega normal opens a sub-selection whose third child holds its own freight
        // list, with Entrega agendada as its only row.
        val sub = awaitMain { address.view(R.id.checkout_address_Select_freight_sub_selection).takeIf { it.visibility == View.VISIBLE } }
        val subList = awaitMain { (sub as android.view.ViewGroup).getChildAt(2)?.findViewById<RecyclerView>(R.id.checkout_address_select_freight_list) }
        assertEquals(listOf("Entrega agendada"), rows(subList).map { texts(it)[0] })
        // Choosing the parent freight alone is still refused.
        address.view(R.id.btn_next).performClick()
        assertEquals("Escolha uma opção de entrega para continuar.", dialogText())

        address.option("Entrega agendada", subList).performClick()
        // The scheduled option shows three date and time windows, and next refuses until one is
        // picked.
        val windows = awaitMain { (sub.findViewById<RadioGroup>(R.id.checkout_date_and_time_windows)).takeIf { it.childCount == 3 && sub.findViewById<View>(R.id.checkout_address_date_and_time_selection).visibility == View.VISIBLE } }
        address.view(R.id.btn_next).performClick()
        assertEquals("Escolha o dia e o horário da entrega.", dialogText())

        // The second window must reach both the backend freight and the repository's cart before
        // next can pass on to payment.
        windows.getChildAt(1).performClick()
        awaitMain { cart().getAsJsonObject("Shipping").getAsJsonArray("Freights").map { it.asJsonObject }.first { it["Id"].asString == "agendada" }.get("SelectedDeliveryWindows") }
        awaitMain { CartRepository.instance.cart?.shipping?.freights?.first { it.id == "agendada" }?.selectedDeliveryWindows }
        address.view(R.id.btn_next).performClick()
        checkout.step<CheckoutPaymentFragment>()
    }

    @Test
    fun productsTheAddressDoesNotGetAreRemovedFromTheCart() {
        Carts.start()
        Carts.logIn()
        // A Manaus address is added to the client and set as the cart's selected address, and the
        // cart is saved with update before the checkout opens.
        val manaus = JsonParser.parseString("""{"AddressId": "ana-manaus", "ReceiverName": "Ana Souza", "PostalCode": "69005000", "Street": "Avenida Eduardo Ribeiro", "Number": "50", "Neighborhood": "Centro", "City": "Manaus", "State": "AM"}""").asJsonObject
        Carts.backend.account.addressesOf(Carts.backend.account.client("ana.souza@example.com")!!) += manaus
        buy("s1a" to 1, "s11a" to 2)
        Carts.backend.cart.shipping(cart()).add("SelectedAddress", manaus)
        Carts.backend.cart.update(cart())
        val address = checkout().toAddress()
        // At that address one product, Banana Prata, cannot be delivered.
        val unavailable = awaitMain { address.view(R.id.checkout_address_unavailable_freight_for_some_products).takeIf { it.visibility == View.VISIBLE } }
        assertTrue(texts(unavailable).containsAll(listOf("1 produto indisponível", "Banana Prata")))
        // Removing it brings back the freight view and leaves only s1a in the backend cart.
        address.view(R.id.widget_products_unavailable_remove_product_button).performClick()
        awaitMain { address.view(R.id.checkout_address_freight_view).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(listOf("s1a" to 1), items())
        // Waits until the freight list shows Entrega normal again.
        address.option("Entrega normal")
    }
}
