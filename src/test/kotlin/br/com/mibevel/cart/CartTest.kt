/*
 * Robolectric tests of the cart screen against the backend that Carts starts. Each test seeds the
 * session's cart on the backend with buy and opens the screen through the home's cart menu item
 * with cartScreen. It then checks the screen's labels and rows against what Carts.cart and
 * Carts.items read back from the backend. Screen updates arrive asynchronously, so each total
 * check goes through shows, which waits on the formatted price label before the assertions after
 * it. The After hook stops the backend, and each test calls Carts.start itself, some with
 * configuration overrides.
 */
package br.com.mibevel.cart

import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.R
import br.com.mibevel.account.Account.dialogText
import br.com.mibevel.awaitMain
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.cart.Carts.buy
import br.com.mibevel.cart.Carts.cart
import br.com.mibevel.cart.Carts.cartScreen
import br.com.mibevel.cart.Carts.items
import br.com.mibevel.cart.Carts.menuItem
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.gift.presentation.widget.SelectableGiftView
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.rows
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CartTest {

    @After
    fun stop() = Carts.stop()

    /**
     * Reads a TextView's text as a String, so it can be compared with PriceFormatter output or
     * fixed strings.
     */
    private fun CartActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Waits for the screen to show what the backend's cart now holds. */
    private fun CartActivity.shows(total: Float) = awaitMain { text(R.id.price_label).takeIf { it == PriceFormatter.format(total) } }

    /**
     * Takes the first row of the cart list whose texts contain the name; first throws when no row
     * matches, so tests call shows before looking up a row.
     */
    private fun CartActivity.row(name: String): View = rows(findViewById(R.id.cart_items)).first { name in texts(it) }

    /**
     * The coupon is submitted by firing the keyboard's done action on the field; no button is
     * clicked.
     */
    private fun CartActivity.coupon(code: String) =
        findViewById<TextView>(R.id.input_mibevel_coupon).apply { setText(code) }.onEditorAction(EditorInfo.IME_ACTION_DONE)

    @Test
    fun theHomesCartItemOpensTheCartWithItsItemsTotalsAndTheLoggedClient() {
        Carts.start()
        buy("s1a" to 2, "s3a" to 1)
        Carts.logIn()
        val screen = cartScreen()
        // Two units of s1a at 18.9 and one of s3a at 6.5 give 37.8 + 6.5 = 44.3.
        screen.shows(44.3f)
        // The row shows the name, the sku's name, the line total 2 × 18.9 = 37.8, the quantity and
        // its two actions, in that order.
        assertEquals(listOf("Café Torrado Tradicional", "Café Torrado Tradicional 500 g", PriceFormatter.format(37.8f), "2", "Receber por assinatura", "Remover"),
            texts(screen.row("Café Torrado Tradicional")))
        // The login happens before the screen opens, and the backend cart then carries the logged
        // client's email.
        assertEquals("ana.souza@example.com", cart().getAsJsonObject("Client")["Email"].asString)
        // The badge counts units rather than rows: 2 + 1 = 3.
        assertEquals(3, RedirectController.getBadgeCount(ModuleName.CART))

        // A home's badge follows each cart answer until the home is destroyed.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        var redrawn = 0
        // Counting invalidations of the cart menu icon shows whether the home redrew its badge,
        // without inspecting the drawable itself.
        home.get().menuItem("Carrinho").icon!!.callback = object : Drawable.Callback {
            override fun invalidateDrawable(who: Drawable) { redrawn++ }
            override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {}
            override fun unscheduleDrawable(who: Drawable, what: Runnable) {}
        }
        // Saving the repository's cart back unchanged is enough to make a live home redraw its
        // icon.
        CartRepository.instance.saveCart(CartRepository.instance.cart!!)
        assertNotEquals(0, redrawn)
        home.destroy()
        // After destroy the counter starts again from zero and must stay there, so a destroyed
        // home no longer reacts to cart saves.
        redrawn = 0
        CartRepository.instance.saveCart(CartRepository.instance.cart!!)
        assertEquals(0, redrawn)
    }

    @Test
    fun totalsFollowTheItemsAddedAndRemovedUntilTheCartIsEmpty() {
        Carts.start()
        buy("s1a" to 1, "s3a" to 1)
        val screen = cartScreen()
        screen.shows(25.4f)
        // The plus on the coffee row raises it to two units: 2 × 18.9 + 6.5 = 44.3.
        screen.row("Café Torrado Tradicional").findViewById<View>(R.id.cart_item_plus).performClick()
        screen.shows(44.3f)
        // Removing the chocolate row drops all of its units, leaving 2 × 18.9 = 37.8.
        screen.row("Chocolate ao Leite 90 g").findViewById<View>(R.id.cart_item_remove).performClick()
        screen.shows(37.8f)
        assertEquals(listOf("s1a" to 2), items())
        // Each minus lowers the quantity by one, so one coffee costs 18.9.
        screen.row("Café Torrado Tradicional").findViewById<View>(R.id.cart_item_minus).performClick()
        screen.shows(18.9f)
        // Going below one unit drops the item, and the screen shows its empty state instead of a
        // zero total.
        screen.row("Café Torrado Tradicional").findViewById<View>(R.id.cart_item_minus).performClick()
        awaitMain { screen.findViewById<View>(R.id.cart_empty).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(listOf<Pair<String, Int>>(), items())
    }

    @Test
    fun anItemIsPricedByTheHighestTierInDateItsQuantityReaches() {
        Carts.start()
        buy("s3a" to 2)
        val screen = cartScreen()
        // Two chocolates at the base price: 2 × 6.5 = 13.
        screen.shows(13f)
        screen.row("Chocolate ao Leite 90 g").findViewById<View>(R.id.cart_item_plus).performClick()
        // Three units reach a cheaper tier, and that tier prices every unit: 3 × 5.9 = 17.7.
        screen.shows(3 * 5.9f)
        // Six more are added on the backend's side, so the next plus makes 3 + 6 + 1 = 10 units,
        // which reach the 5.5 tier: 10 × 5.5 = 55.
        buy("s3a" to 6)
        screen.row("Chocolate ao Leite 90 g").findViewById<View>(R.id.cart_item_plus).performClick()
        screen.shows(10 * 5.5f)
    }

    @Test
    fun aCouponIsRefusedUnknownAndAcceptedWithItsDiscount() {
        Carts.start()
        buy("s1a" to 1)
        val screen = cartScreen()
        screen.shows(18.9f)
        // An unknown code gets an error dialog and leaves the backend cart without a Coupon.
        screen.coupon("NAOEXISTE")
        assertEquals("Cupom inválido.", dialogText())
        assertNull(cart().get("Coupon"))

        // The code goes in lowercase and comes back uppercase in the toast; the discount is 1.89,
        // a tenth of 18.9, so the total is 18.9 − 1.89 = 17.01.
        screen.coupon("bemvindo10")
        screen.shows(17.01f)
        assertEquals(PriceFormatter.format(1.89f), screen.text(R.id.price_discount_label))
        assertEquals("Cupom aplicado", screen.text(R.id.text_mibevel_coupon_label))
        assertEquals("Cupom BEMVINDO10 aplicado.", ShadowToast.getTextOfLatestToast())

        // Removing the coupon restores the full price and clears Coupon on the backend.
        screen.findViewById<View>(R.id.button_mibevel_coupon_remove).performClick()
        screen.shows(18.9f)
        assertNull(cart().get("Coupon"))
    }

    @Test
    fun aCouponsGiftIsNamedAndItsItemPickedInTheGiftsDialog() {
        // The override sets the label text shown when a coupon brings a gift.
        Carts.start("couponTextWhenValidWithGift" to "Cupom com brinde!")
        buy("s3a" to 1)
        val screen = cartScreen()
        screen.shows(6.5f)
        screen.coupon("CANECA")
        awaitMain { screen.text(R.id.text_mibevel_coupon_label).takeIf { it == "Cupom com brinde!" } }
        assertEquals("Nenhum brinde escolhido. Toque para escolher.", screen.text(R.id.cart_gift_selected_quantity))

        // The gifts card opens an AlertDialog; its list is reached by going up two parents from
        // the first gift row.
        screen.findViewById<View>(R.id.cart_gifts).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.findViewById<View>(R.id.selectable_gift_parent)!!.parent.parent as android.view.ViewGroup
        assertEquals(listOf("Caneca Serra Azul", "Caneca Serra Preta"), texts(list))
        (list.getChildAt(1) as SelectableGiftView).findViewById<View>(R.id.selectable_gift_check).performClick()
        awaitMain { screen.text(R.id.cart_gift_selected_quantity).takeIf { it == "1 brinde escolhido" } }
        val picked = cart().getAsJsonArray("Gifts")[0].asJsonObject.getAsJsonArray("AvailableItems").filter { it.asJsonObject["IsSelected"].asBoolean }
        assertEquals("brinde-caneca-preta", picked.single().asJsonObject["SkuId"].asString)
    }

    @Test
    fun theMenuSwitchesToANewCartBackAndRemovesOne() {
        Carts.start()
        val first = "sessao-1"
        // The session key is set by hand so the first cart can be recognised when the menu later
        // switches back to it.
        MibevelServiceConfig.sessionKey = first
        buy("s1a" to 1)
        val screen = cartScreen()
        screen.shows(18.9f)
        // New cart swaps the session key and shows an empty cart.
        screen.onOptionsItemSelected(screen.menuItem("Novo carrinho"))
        awaitMain { screen.findViewById<View>(R.id.cart_empty).takeIf { it.visibility == View.VISIBLE } }
        assertNotEquals(first, MibevelServiceConfig.sessionKey)

        // The entry for the previous cart appears only after the switch; runCatching turns
        // menuItem's missing-item exception into null while waiting.
        screen.onOptionsItemSelected(awaitMain { runCatching { screen.menuItem("Carrinho 1") }.getOrNull() })
        screen.shows(18.9f)
        assertEquals(first, MibevelServiceConfig.sessionKey)

        // Deleting the current cart moves to another session key, and exactly one Carrinho entry
        // stays in the menu.
        screen.onOptionsItemSelected(screen.menuItem("Excluir este carrinho"))
        awaitMain { screen.findViewById<View>(R.id.cart_empty).takeIf { it.visibility == View.VISIBLE } }
        assertNotEquals(first, MibevelServiceConfig.sessionKey)
        awaitMain { (0 until screen.toolbar.menu.size()).map { screen.toolbar.menu.getItem(it).title }.filter { it.startsWith("Carrinho") }.takeIf { it == listOf("Carrinho 1") } }
    }
}
