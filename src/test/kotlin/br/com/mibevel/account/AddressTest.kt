/*
 * Tests the address screen against a fresh backend. Each test logs Ana in through the real login
 * screen. It then opens the screen through the REGISTER_ADDRESS redirect and checks what the
 * backend stored for the client and the cart. The value handed to the redirect picks the mode:
 * null for a new address, Pair(null, false) for the checkout case, or a saved ClientAddress to
 * edit or remove. The store's country code picks the screen class. Assertions read the backend's
 * maps directly, and savedAddresses reads back through ClientService the way the app does.
 */
package br.com.mibevel.account

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.account.Account.click
import br.com.mibevel.account.Account.dialogText
import br.com.mibevel.account.Account.logIn
import br.com.mibevel.account.Account.loginScreen
import br.com.mibevel.account.Account.type
import br.com.mibevel.awaitMain
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.client.presentation.address.ClientAddressActivity
import br.com.mibevel.client.presentation.address.ClientAddressForeignActivity
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.launch
import br.com.mibevel.openHome
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.DTOGetOrders
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.base.ClientUtils
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddressTest {

    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    /**
     * The home is opened first and the login runs from its profile item. The returned home is
     * therefore the logged-in one that the login screen closes back to.
     */
    private fun loggedHome(): HomeActivity = openHome().also { loginScreen(it).logIn("ana.souza@example.com", "Segredo123") }

    /** The REGISTER_ADDRESS redirect, as the checkout and the subscriptions call it. */
    private inline fun <reified T : Activity> HomeActivity.addressScreen(param: Any?): T {
        RedirectController.redirect(this, ModuleName.REGISTER_ADDRESS, 7, param)
        // The redirect starts the screen for a result, so its Intent is taken from the for-result
        // record and the Activity is built by hand.
        return launch(shadowOf(this).nextStartedActivityForResult.intent)
    }

    /**
     * This is the backend's live list for Ana. getValue throws if the backend keeps no list under
     * that e-mail.
     */
    private fun anasAddresses() = backend.account.addresses.getValue("ana.souza@example.com")

    private fun savedAddresses(): List<ClientAddress> {
        var addresses: List<ClientAddress>? = null
        // ClientUtils.get() must be non-null, so this works only after a login. An error answer
        // throws from the callback and fails the test.
        ClientService.getInstance().getAddresses(ClientUtils.get()!!, object : ClientCallback.AddressesReturn {
            override fun returnSuccess(result: List<ClientAddress>) { addresses = result }
            override fun returnError(error: MibevelError) = throw AssertionError(error.message)
        })
        // The callback is delivered on the main looper, so awaitMain idles it until addresses is
        // set.
        return awaitMain { addresses }
    }

    @Test
    fun aNewAddressIsFilledFromItsPostalCodeAndSavedForTheClientAndItsCart() {
        val address = loggedHome().addressScreen<ClientAddressActivity>(null)
        address.type(R.id.client_address_postal_code, "99999999")
        // The backend does not know this postal code and answers with a not-found dialog, which
        // must be dismissed before typing again.
        assertEquals("CEP não encontrado.", dialogText())
        ShadowDialog.getLatestDialog().dismiss()

        address.type(R.id.client_address_postal_code, "20040020")
        // The lookup fills the street after a while. Saving only after that makes the next check
        // fail on the missing number alone.
        awaitMain { address.findViewById<EditText>(R.id.client_address_street).text.toString().takeIf { it.isNotEmpty() } }
        address.click(R.id.save_changes_button)
        // The missing number is caught on the screen itself: the error is set during the click, so
        // no wait is needed.
        assertEquals("Informe o número", address.findViewById<EditText>(R.id.client_address_street_number).error)

        address.type(R.id.client_address_receiver, "Ana Souza")
        address.type(R.id.client_address_street_number, "156")
        address.click(R.id.save_changes_button)
        awaitMain { address.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(address).resultCode)
        // last() picks the new address, since Ana already has one. Each field is read as a string,
        // in the order of the key list.
        assertEquals(listOf("Avenida Rio Branco", "156", "Centro", "Rio de Janeiro", "RJ", "20040020"),
            anasAddresses().last().let { a -> listOf("Street", "Number", "Neighborhood", "City", "State", "PostalCode").map { a[it].asString } })
        // single() asserts there is exactly one cart. Its two available addresses are Ana's first
        // one plus the one just saved.
        assertEquals(2, backend.cart.carts.values.single().getAsJsonObject("Shipping").getAsJsonArray("AvailableAddresses").size())
    }

    @Test
    fun fromTheCheckoutANewAddressBecomesTheCartsDeliveryAddress() {
        // Pair(null, false) gives no address to edit, so the screen starts empty. The test then
        // checks that the saved address became the cart's SelectedAddress.
        val address = loggedHome().addressScreen<ClientAddressActivity>(Pair(null, false))
        address.type(R.id.client_address_postal_code, "30130010")
        awaitMain { address.findViewById<EditText>(R.id.client_address_street).text.toString().takeIf { it.isNotEmpty() } }
        address.type(R.id.client_address_receiver, "Ana Souza")
        address.type(R.id.client_address_street_number, "1500")
        address.click(R.id.save_changes_button)
        awaitMain { address.isFinishing.takeIf { it } }
        val selected = backend.cart.carts.values.single().getAsJsonObject("Shipping").getAsJsonObject("SelectedAddress")
        assertEquals(listOf("Avenida Afonso Pena", "1500"), listOf(selected["Street"].asString, selected["Number"].asString))
    }

    @Test
    fun anAddressOpenedByItsRedirectIsEditedAndThenRemoved() {
        val home = loggedHome()
        // single() asserts Ana has exactly one saved address. Handing it to the redirect opens the
        // screen filled in for editing.
        val edit = home.addressScreen<ClientAddressActivity>(savedAddresses().single())
        assertEquals("Avenida Paulista", edit.findViewById<EditText>(R.id.client_address_street).text.toString())
        edit.type(R.id.client_address_street_number, "2000")
        edit.click(R.id.save_changes_button)
        awaitMain { edit.isFinishing.takeIf { it } }
        assertEquals("2000", anasAddresses().single()["Number"].asString)

        // The addresses are read again so the removal screen gets the edited copy.
        val remove = home.addressScreen<ClientAddressActivity>(savedAddresses().single())
        // The toolbar menu is filled only after the screen starts, so the test waits for items.
        // The remove action is the menu's first item.
        val menu = awaitMain { remove.toolbar.menu.takeIf { it.size() > 0 } }
        menu.performIdentifierAction(menu.getItem(0).itemId, 0)
        assertEquals("Deseja remover este endereço?", dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mibevel_dialog_ok)!!.performClick()
        awaitMain { remove.isFinishing.takeIf { it } }
        // A removal finishes with RESULT_CANCELED, unlike a save, and leaves Ana's backend list
        // empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(remove).resultCode)
        assertTrue(anasAddresses().isEmpty())
    }

    @Test
    fun inEcuadorTheStreetIsPickedFromPlacePredictions() {
        // This is set on the backend before the home opens, so what the app reads from then on
        // carries the country code "ECU". That is why the redirect opens
        // ClientAddressForeignActivity.
        backend.start.storePreference.getAsJsonObject("StorePreferenceData").addProperty("CountryCode", "ECU")
        val address = loggedHome().addressScreen<ClientAddressForeignActivity>(null)
        val street = address.findViewById<AutoCompleteTextView>(R.id.client_address_street)
        street.setText("Amazonas")
        // The predictions come from the backend; the wait holds until exactly one is offered.
        awaitMain { street.adapter.takeIf { it.count == 1 } }
        street.setText(street.adapter.getItem(0).toString())
        // This does a user's pick by hand: the text is set to the prediction, then the item
        // listener is called for position 0 with no views.
        street.onItemClickListener.onItemClick(null, null, 0, 0)
        address.type(R.id.client_address_street_number, "N34-120")
        address.type(R.id.client_address_receiver, "Ana Souza")
        // The place's details (city, state, coordinates) arrive into the screen's own fields.
        awaitMain { ClientAddressForeignActivity::class.java.getDeclaredField("city").apply { isAccessible = true }.get(address) }
        // Saving happens only after the wait above sees the private city field set by the place's
        // details.
        address.click(R.id.save_changes_button)
        awaitMain { address.isFinishing.takeIf { it } }
        assertEquals(listOf("Avenida Amazonas, Quito, Ecuador", "Quito", "Pichincha", "ECU", "[\"-78.4938\",\"-0.2006\"]"),
            anasAddresses().last().let { a -> listOf("Street", "City", "State", "Country", "GeoCoordinates").map { a[it].toString().trim('"') } })
    }

    @Test
    fun theOrdersAndAddressesOfTheLoggedClientComeFromTheBackend() {
        loggedHome()
        var orders: List<Order>? = null
        val callback = object : ClientCallback.OrdersReturn {
            override fun returnSuccess(result: List<Order>) { orders = result }
            override fun returnError(error: MibevelError) { orders = listOf(Order().apply { orderId = "erro ${error.code}" }) }
        }
        ClientService.getInstance().getOrders(DTOGetOrders(ClientUtils.get()!!.token, 1), callback)
        // Ana starts with no orders, so a success with an empty list is expected here.
        assertEquals(listOf<Order>(), awaitMain { orders })

        // Orders are put straight into the backend's map under Ana's e-mail; the next call must
        // return them.
        backend.account.orders["ana.souza@example.com"] = mutableListOf(JsonParser.parseString("""{"OrderId": "1001", "Total": 59.9}""").asJsonObject)
        orders = null
        ClientService.getInstance().getOrders(DTOGetOrders(ClientUtils.get()!!.token, 1), callback)
        assertEquals(listOf("1001"), awaitMain { orders }.map { it.orderId })

        orders = null
        // A token other than the one the login produced makes the call fail. The callback then
        // turns the error into one Order whose id carries the error code, so one assertion checks
        // both the error path and its code.
        ClientService.getInstance().getOrders(DTOGetOrders("token-vencido", 1), callback)
        assertEquals(listOf("erro -1003"), awaitMain { orders }.map { it.orderId })
        // The failed call leaves the client's addresses readable, still just "ana-casa".
        assertEquals(listOf("ana-casa"), savedAddresses().map { it.addressId })
    }
}
