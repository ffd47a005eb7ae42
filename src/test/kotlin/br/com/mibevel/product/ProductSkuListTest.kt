/*
 * Drives the screen that lists one product's skus under Robolectric. A product page reached
 * through a PRODUCT redirect opens it from its buy button, and the tests then tap quantities,
 * filter the list by search and send the chosen skus to the cart. The sizes helper returns both
 * activities because the list's result must be handed back to the product page by hand. Each test
 * starts the backend through Shop.home, and the After method stops it, so no server carries over
 * between tests.
 */
package br.com.mibevel.product

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.launch
import br.com.mibevel.product.presentation.detail.ProductActivity
import br.com.mibevel.product.presentation.skulist.ProductSkuListActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductSkuListTest {

    @After
    fun stop() = Backend.stop()

    /** The sizes of the trainers, a variation the store lists in enableSkusVariation. */
    private fun sizes(offline: Boolean = false): Pair<ProductActivity, ProductSkuListActivity> {
        val screen: ProductActivity = Shop.home().follow(ModuleName.PRODUCT, Redirect(0).apply { contentUrl = "p6" })
        // The buy button is clicked only once awaitMain sees it enabled, after the product has
        // loaded; a click on a disabled button would start nothing.
        awaitMain { screen.findViewById<View>(R.id.product_buy).takeIf { it.isEnabled } }.performClick()
        val intent = screen.awaitStarted()
        // Offline stops the backend after the list's intent is captured but before the list
        // launches, so the product page has loaded but the list's own request fails.
        if (offline) Shop.backend.stop()
        return screen to launch(intent)
    }

    private fun ProductSkuListActivity.row(position: Int): View {
        // Laying the decor view out makes the RecyclerView create its holders; without it
        // findViewHolderForAdapterPosition returns null and the !! throws.
        window.decorView.layOut()
        return findViewById<RecyclerView>(R.id.sku_list).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theChosenQuantitiesMakeTheTotalAndGoToTheCart() {
        val (screen, list) = sizes()
        // Waiting for more than three texts ensures the rows have arrived before any of them is
        // touched.
        awaitMain { texts(list.findViewById(R.id.sku_list)).takeIf { it.size > 3 } }
        assertFalse(list.findViewById<View>(R.id.sku_list_add_to_cart).isEnabled)
        // Row 2's plus starts disabled, while row 1's plus accepts the two taps below.
        assertFalse(list.row(2).findViewById<View>(R.id.sku_list_item_plus).isEnabled)
        repeat(2) { list.row(1).findViewById<View>(R.id.sku_list_item_plus).performClick() }
        // shown swaps the price's no-break space for a plain one so the text compares as written
        // here.
        assertEquals("R$ 399,80", shown(list.findViewById(R.id.sku_list_total))[0])

        val search = list.toolbar.menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("42", false)
        assertEquals(listOf("Tênis de Corrida Leve 42"), texts(list.findViewById(R.id.sku_list)).filter { it.startsWith("Tênis") })
        search.setQuery("sandália", false)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.sku_list_placeholder).visibility)
        // An empty query restores the full list before the skus go to the cart.
        search.setQuery("", false)

        list.findViewById<View>(R.id.sku_list_add_to_cart).performClick()
        // Only row 1's sku is in the cart, with quantity 2 from the two taps.
        assertEquals(listOf("s6b" to 2), awaitMain { Shop.cart().takeIf { it.isNotEmpty() } })
        awaitMain { list.takeIf { it.isFinishing } }
        // Robolectric does not deliver the finished list's result by itself, so it is passed back
        // to the product page, which then shows the toast and sets its own result.
        shadowOf(screen).receiveResult(list.intent, shadowOf(list).resultCode, null)
        assertEquals("Produtos adicionados ao carrinho", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun withoutTheBackendTheListOffersToTryAgain() {
        val (_, list) = sizes(offline = true)
        // A visible placeholder with the content gone is how a failed load shows.
        awaitMain { list.findViewById<View>(R.id.sku_list_placeholder).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, list.findViewById<View>(R.id.sku_list_content).visibility)
        assertEquals("Não foi possível carregar os itens", texts(list.findViewById(R.id.sku_list_placeholder))[0])
    }
}
