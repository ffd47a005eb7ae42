/*
 * Tests the kit look screen that a product's buy button opens. The look helper opens product p7
 * from home with optional config and launches the look activity it starts. items lays the window
 * out before returning the list, so its rows are attached, and tap clicks either a view id or a
 * view tagged in the list. One test checks prices, the toast shown when variations are missing,
 * buying one selected item and then the whole look. The other turns notify-me on and sends an
 * email for an item.
 */
package br.com.mibevel.product

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.product.kitLook.KitLookActivity
import br.com.mibevel.base.product.kitLook.ProductKitLookAdapter
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.launch
import br.com.mibevel.product.presentation.detail.ProductActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KitLookTest {

    @After
    fun stop() = Backend.stop()

    private fun look(vararg config: Pair<String, Any>): KitLookActivity {
        val screen: ProductActivity = Shop.home(*config).follow(ModuleName.PRODUCT, Redirect(0).apply { contentUrl = "p7" })
        awaitMain { screen.findViewById<View>(R.id.product_buy).takeIf { it.isEnabled } }.performClick()
        return launch(screen.awaitStarted())
    }

    /**
     * The window is laid out on each call, so tag searches and holder lookups see rows bound for
     * the current state.
     */
    private fun KitLookActivity.items() = findViewById<RecyclerView>(R.id.kit_items_recycle).also { window.decorView.layOut() }

    /**
     * An Int is taken as a view id on the screen; anything else is taken as a tag and searched
     * only in the item list.
     */
    private fun KitLookActivity.tap(tagOrId: Any) =
        (if (tagOrId is Int) findViewById(tagOrId) else items().findViewWithTag<View>(tagOrId)).performClick()

    @Test
    fun theLooksItemsAreBoughtAllOrTheSelectedOnesInTheirChosenVariations() {
        val look = look()
        assertEquals("Look Verão: camiseta e bermuda", look.title)
        assertEquals(listOf("R$ 129,80", "R$ 109,80", "ou até 3x de R$ 36,60"),
            listOf(R.id.product_list_price_label, R.id.product_price_label, R.id.product_installments_label).map { shown(look.findViewById(it))[0] })
        assertTrue(listOf("Camiseta Básica", "Bermuda Sarja").all { it in look.items().awaitTexts() })

        look.tap(R.id.product_buy_button)
        // Buying before every item's variations are chosen shows this toast instead of adding
        // anything.
        assertEquals("Escolha as variações de todos os produtos do look.", ShadowToast.getTextOfLatestToast())

        listOf("Azul", "P", "40").forEach { look.tap(it) }
        val holder = look.items().findViewHolderForAdapterPosition(0) as ProductKitLookAdapter.Holder
        val box = holder.itemView.findViewById<CheckBox>(R.id.select_kit_look_item)
        box.performClick()
        // With only the first item selected, the kit price shows that item's price alone.
        assertEquals("R$ 39,90", shown(look.findViewById(R.id.product_price_label_kitlook))[0])
        // A holder recycled for another item shows that item's box, and its own again when it returns.
        val adapter = look.items().adapter as ProductKitLookAdapter
        // Binding the holder to position 1 must show that item's unchecked box, and binding back
        // to 0 must restore the check, so selection is kept per position and not per view.
        adapter.onBindViewHolder(holder, 1)
        assertFalse(box.isChecked)
        adapter.onBindViewHolder(holder, 0)
        assertTrue(box.isChecked)
        look.tap(R.id.product_buy_button_kitlook)
        // Buying the selection adds only the first item's chosen SKU.
        assertEquals(listOf("s5a" to 1), awaitMain { Shop.cart().takeIf { it.isNotEmpty() } })

        look.tap(R.id.product_buy_button)
        // Buying the whole look adds both items. The first reaches quantity 2 because it was
        // already in the cart, and the screen then finishes.
        assertEquals(listOf("s5a" to 2, "s8a" to 1), awaitMain { Shop.cart().takeIf { it.size == 2 } })
        awaitMain { true.takeIf { look.isFinishing } }
    }

    @Test
    fun withoutHideNotifyMeTheItemsAskForAnEmail() {
        // With hideNotifyMe false, the second row shows an email form.
        val look = look("hideNotifyMe" to false)
        look.items().awaitTexts()
        val notify = look.items().findViewHolderForAdapterPosition(1)!!.itemView
        notify.findViewById<android.widget.EditText>(R.id.notify_me_email).setText("ana.souza@example.com")
        notify.findViewById<View>(R.id.notify_me_button).performClick()
        assertEquals("Pronto! Avisaremos você por e-mail.", awaitMain { texts(notify.findViewById(R.id.notify_me_message)).firstOrNull() })
        // The backend records the email with p8, the product of the second row.
        assertEquals(listOf("ana.souza@example.com" to "p8"), Shop.backend.product.notifyMe)
    }
}
