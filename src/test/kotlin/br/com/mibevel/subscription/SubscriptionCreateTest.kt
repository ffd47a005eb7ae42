/*
 * Checks choosing a subscription for cart items, both from the cart row and from the product
 * screen, by reading the screens and also the session cart's JSON. Each test starts through
 * Subscriptions.home, which calls Carts.start and logs a client in, and Carts.stop runs after it.
 * chosen() reads back what the cart stored for each SKU, so a choice is checked where it ends up
 * and not only on screen.
 */
package br.com.mibevel.subscription

import android.app.Activity
import android.view.View
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.CartActivity
import br.com.mibevel.cart.Carts
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.launch
import br.com.mibevel.product.choose
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.follow
import br.com.mibevel.product.latestDialog
import br.com.mibevel.product.presentation.detail.ProductActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.rows
import br.com.mibevel.subscription.Subscriptions.apply
import br.com.mibevel.subscription.Subscriptions.home
import br.com.mibevel.subscription.Subscriptions.options
import br.com.mibevel.subscription.Subscriptions.shown
import br.com.mibevel.subscription.presentation.about.SubscriptionAboutActivity
import br.com.mibevel.subscription.presentation.create.SubscriptionCreateActivity
import br.com.mibevel.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubscriptionCreateTest {

    /**
     * Runs after each test so the cart session started by home does not carry into the next one.
     */
    @After
    fun stop() = Carts.stop()

    /** (sku, chosen subscription) of each item of the session's cart. */
    private fun chosen() = Carts.cart().getAsJsonArray("Items").map { it.asJsonObject }
        .map { it["SkuId"].asString to it.getAsJsonObject("Subscription")?.getAsJsonObject("Selected")?.get("Value")?.asString }

    /**
     * Waits until a cart row showing this product name is drawn, then gives that row's
     * subscription area, which is the part the tests check and tap.
     */
    private fun CartActivity.footer(name: String): View =
        awaitMain { rows(findViewById(R.id.cart_items)).firstOrNull { name in texts(it) } }.findViewById(R.id.cart_item_subscription)

    /**
     * Positions follow the order of the options shown, so 1 picks the second frequency listed.
     */
    private fun SubscriptionCreateActivity.choose(position: Int) = apply(R.id.create_subscription_options, R.id.create_subscription_apply, position)

    @Test
    fun aCartItemsSubscriptionIsChosenThenLetGoAndTheCartsCardOpensTheAboutPage() {
        home()
        Carts.buy("s1a" to 1, "s3a" to 1)
        val cart = Carts.cartScreen()
        cart.findViewById<View>(R.id.cart_subscription_footer).performClick()
        assertEquals(SubscriptionAboutActivity::class.java.name, cart.awaitStarted().component!!.className)
        // Of the two items, only the coffee offers a subscription; the chocolate's subscription
        // area is hidden.
        assertEquals(View.GONE, cart.footer("Chocolate ao Leite 90 g").visibility)
        val footer = cart.footer("Café Torrado Tradicional")
        assertEquals(listOf("Receber por assinatura"), texts(footer))

        footer.performClick()
        val create = launch<SubscriptionCreateActivity>(cart.awaitStarted())
        // No option is checked at first (-1), and the apply button stays disabled until one is.
        assertEquals(listOf("A cada 15 dias", "A cada 30 dias", "A cada 60 dias") to -1, create.options(R.id.create_subscription_options).shown())
        assertFalse(create.findViewById<View>(R.id.create_subscription_apply).isEnabled)
        create.choose(1)
        // Applying closes the screen with RESULT_OK and writes the choice on s1a alone, while s3a
        // keeps no subscription.
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        assertEquals(listOf("s1a" to "A cada 30 dias", "s3a" to null), chosen())

        // A new cart screen is opened so that the footer is drawn from the updated cart.
        val again = Carts.cartScreen()
        val chosenFooter = again.footer("Café Torrado Tradicional")
        assertEquals(listOf("A cada 30 dias", "Remover assinatura"), texts(chosenFooter))
        chosenFooter.findViewById<View>(R.id.cart_subscription_remove).performClick()
        // Removing asks for confirmation, and only the dialog's OK clears the choice, after which
        // the footer goes back to its offer.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mibevel_dialog_ok).performClick()
        awaitMain { texts(again.footer("Café Torrado Tradicional")).takeIf { it == listOf("Receber por assinatura") } }
        assertEquals(listOf("s1a" to null, "s3a" to null), chosen())
    }

    @Test
    fun aProductIsSubscribedToFromItsScreen() {
        val product = home().follow<ProductActivity>(ModuleName.PRODUCT, Redirect(0).apply { contentUrl = "p1" })
        // The subscribe section becomes visible only once the product loads. Its inner button
        // opens the about page, while the section itself starts the purchase.
        val subscribe = awaitMain { product.findViewById<View>(R.id.product_subscribe).takeIf { it.visibility == View.VISIBLE } }
        product.findViewById<View>(R.id.product_subscribe_button).performClick()
        assertEquals(SubscriptionAboutActivity::class.java.name, product.awaitStarted().component!!.className)

        subscribe.performClick()
        val dialog = latestDialog<ChooseQuantitySkuDialog>()
        dialog.choose("1 kg")
        dialog.findViewById<View>(R.id.dialog_choose_add_cart_button)!!.performClick()
        // Adding the chosen SKU starts the create screen for a result from the product screen, so
        // its Intent is taken from the shadow's started-for-result record.
        val started = shadowOf(product).nextStartedActivityForResult.intent
        launch<SubscriptionCreateActivity>(started).choose(0)
        // The cart ends with only the 1 kg SKU, s1b, subscribed at the first frequency.
        assertEquals(listOf("s1b" to "A cada 15 dias"), chosen())
    }
}
