/*
 * Checks that each choice made from a subscription's details screen (address, card and frequency)
 * is saved to the backend and drawn again on the screens that show it. Every test opens the first
 * subscription from the list for a result, then opens a choice screen from the details the same
 * way, applies an option and passes the result back. It then reads the stored subscription ass-1
 * through Carts.backend. The tests treat an option button's id as its position: check(position)
 * selects it, and checkedRadioButtonId is compared with positions.
 */
package br.com.mibevel.subscription

import android.app.Activity
import android.widget.EditText
import br.com.mibevel.R
import br.com.mibevel.account.Account.click
import br.com.mibevel.account.Account.resultTo
import br.com.mibevel.account.Account.type
import br.com.mibevel.awaitMain
import br.com.mibevel.cart.Carts
import br.com.mibevel.client.presentation.address.ClientAddressActivity
import br.com.mibevel.subscription.Subscriptions.apply
import br.com.mibevel.subscription.Subscriptions.home
import br.com.mibevel.subscription.Subscriptions.openForResult
import br.com.mibevel.subscription.Subscriptions.options
import br.com.mibevel.subscription.Subscriptions.rows
import br.com.mibevel.subscription.Subscriptions.shown
import br.com.mibevel.subscription.Subscriptions.subscriptions
import br.com.mibevel.subscription.presentation.choose.address.SubscriptionChooseAddressActivity
import br.com.mibevel.subscription.presentation.choose.creditcard.SubscriptionChooseCreditCardActivity
import br.com.mibevel.subscription.presentation.choose.frequency.SubscriptionChooseFrequencyActivity
import br.com.mibevel.subscription.presentation.details.SubscriptionDetailsActivity
import br.com.mibevel.subscription.presentation.list.SubscriptionListActivity
import br.com.mibevel.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionDetailsTest {

    @After
    fun stop() = Carts.stop()

    /**
     * Set by details() and kept so the frequency test can pass the details' result back to the
     * list that opened them.
     */
    private lateinit var list: SubscriptionListActivity

    /** The first subscription's details, opened from the list. */
    private fun details(): Pair<SubscriptionDetailsActivity, android.content.Intent> {
        list = home().subscriptions()
        return list.openForResult(list.rows()[0])
    }

    /**
     * single() fails unless the view holds exactly one text, which keeps these checks on one-line
     * fields.
     */
    private fun SubscriptionDetailsActivity.shows(id: Int) = texts(findViewById(id)).single()

    /**
     * The stored subscription ass-1 is the second part of the pair find returns, a JSON object,
     * and !! fails the test if it is absent.
     */
    private fun subscription() = Carts.backend.subscription.find("ass-1")!!.second

    @Test
    fun anAddressRegisteredFromTheChoiceBecomesTheSubscriptionsAddress() {
        val (details, _) = details()
        assertEquals(listOf("2 × Café Torrado Tradicional 500 g\n1 × Café em Cápsulas Intenso 10 unidades"), texts(details.findViewById(R.id.subscription_details_products)))
        assertTrue(details.shows(R.id.subscription_details_address).startsWith("Avenida Paulista, 1000"))

        val (choose, started) = details.openForResult<SubscriptionChooseAddressActivity>(details.findViewById(R.id.subscription_details_change_address))
        val options = choose.options(R.id.choose_subscription_options)
        // The current address is the first option and is already checked.
        assertEquals(0, options.shown().second)

        // The container's last child is the entry for registering a new address, and it opens the
        // address form for a result.
        val (address, register) = choose.openForResult<ClientAddressActivity>(choose.findViewById<android.view.ViewGroup>(R.id.choose_subscription_container).let { it.getChildAt(it.childCount - 1) })
        address.type(R.id.client_address_postal_code, "20040020")
        // Typing the postal code fills the street without it being typed, and this wait lets that
        // lookup finish before the other fields are filled.
        awaitMain { address.findViewById<EditText>(R.id.client_address_street).text.toString().takeIf { it.isNotEmpty() } }
        address.type(R.id.client_address_receiver, "Ana Souza")
        address.type(R.id.client_address_street_number, "156")
        address.click(R.id.save_changes_button)
        address.resultTo(choose, register)
        // The list comes again with the new address, checked.
        assertEquals(1, awaitMain { options.takeIf { it.childCount == 2 } }.checkedRadioButtonId)

        // Applying the new address at position 1 updates the backend's shipping street and the
        // details text, and leaves RESULT_OK on the details for their opener.
        choose.apply(R.id.choose_subscription_options, R.id.choose_subscription_apply, 1)
        choose.resultTo(details, started)
        assertEquals("Avenida Rio Branco", subscription().getAsJsonObject("Shipping")["Street"].asString)
        assertTrue(details.shows(R.id.subscription_details_address).startsWith("Avenida Rio Branco, 156"))
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
    }

    @Test
    fun anotherSavedCardPaysTheSubscription() {
        val (details, _) = details()
        assertEquals("Visa final 1111", details.shows(R.id.subscription_details_card))
        val (choose, started) = details.openForResult<SubscriptionChooseCreditCardActivity>(details.findViewById(R.id.subscription_details_change_card))
        // Both saved cards are listed, with the one already paying checked.
        assertEquals(listOf("Visa final 1111", "Mastercard final 5454") to 0, choose.options(R.id.choose_subscription_options).shown())

        choose.apply(R.id.choose_subscription_options, R.id.choose_subscription_apply, 1)
        choose.resultTo(details, started)
        assertEquals("Mastercard final 5454", details.shows(R.id.subscription_details_card))
        // The backend keeps the account id of the newly chosen card.
        assertEquals("cartao-master", subscription().getAsJsonObject("PaymentMethod").getAsJsonObject("Account")["Id"].asString)
    }

    @Test
    fun aChangedFrequencyReloadsTheDetailsAndTheList() {
        val (details, opened) = details()
        val (choose, started) = details.openForResult<SubscriptionChooseFrequencyActivity>(details.findViewById(R.id.subscription_details_change_frequency))
        // Only the frequencies every product of the subscription offers.
        assertEquals(listOf("Entrega a cada 15 dias", "Entrega a cada 30 dias") to 1, choose.options(R.id.choose_subscription_options).shown())

        // Position 0 is the 15-day frequency. The details show it only after reloading, hence the
        // wait rather than a direct check.
        choose.apply(R.id.choose_subscription_options, R.id.choose_subscription_apply, 0)
        choose.resultTo(details, started)
        awaitMain { details.shows(R.id.subscription_details_frequency).takeIf { it == "Entrega a cada 15 dias" } }
        // The details are finished and their result passed to the list, and the next wait covers
        // the list reloading its first row.
        details.finish()
        details.resultTo(list, opened)
        awaitMain { texts(list.rows()[0]).takeIf { it[0] == "Entrega a cada 15 dias" } }
    }
}
