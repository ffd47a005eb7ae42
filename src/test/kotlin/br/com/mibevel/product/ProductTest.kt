/*
 * Checks the product page under Robolectric. Each screen is reached through a PRODUCT redirect
 * from the home, with the product's id as contentUrl. The widgets helper waits on the texts of
 * product_widgets until a check passes, because the widgets fill in after the backend answers. The
 * tests cover the page's widgets, the freight simulation behind the variation dialog, the image
 * viewer, price tiers, a used item's condition list, and a kit whose items open their own product
 * pages.
 */
package br.com.mibevel.product

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.ImageDisplayActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.presentation.detail.ProductActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProductTest {

    @After
    fun stop() = Backend.stop()

    /** A product's screen, reached by a PRODUCT redirect as a banner gives it. */
    private fun product(id: String): ProductActivity = Shop.home().follow(ModuleName.PRODUCT, Redirect(0).apply { contentUrl = id })

    private fun ProductActivity.widgets(check: (List<String>) -> Boolean) = findViewById<View>(R.id.product_widgets).awaitTexts(check)

    @Test
    fun aProductShowsItsStoreStockGiftsRelatedSkusAndSimulatesFreight() {
        val screen = product("p1")
        // The check waits for three widgets together because each fills in on its own; waiting on
        // one alone could read the list before the others arrive.
        val texts = screen.widgets { "Caneca Serra Azul" in it && "Veja também" in it && "Rua Direita, 100 - Centro - São Paulo/SP" in it }
        assertTrue("Café em Cápsulas Intenso 10 unidades: R$ 21,50" in texts)
        assertEquals("Café Torrado Tradicional", texts(screen.findViewById(R.id.product_name))[0])

        // Two skus: the freight asks for the variation first, through the dialog.
        screen.findViewById<View>(R.id.widget_product_freight_disabled_click).performClick()
        // latestDialog waits for the dialog and lays it out, so choose can then find the option by
        // its tag.
        val dialog = latestDialog<ChooseQuantitySkuDialog>()
        dialog.choose("1 kg")
        dialog.findViewById<View>(R.id.dialog_choose_add_cart_button)!!.performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.widget_product_freight_disabled_click).visibility)
        // Choosing the variation here only enables the freight widget; the empty cart shows the
        // dialog's button added nothing.
        assertEquals(listOf<Pair<String, Int>>(), Shop.cart())

        screen.findViewById<EditText>(R.id.widget_product_freight_cep).setText("01310100")
        // Typing the CEP starts the simulation, and the label is awaited because the answer comes
        // from the backend.
        assertEquals("Entrega normal", awaitMain { texts(screen.findViewById(R.id.widget_product_freight_label)).firstOrNull() })
        assertEquals(listOf("R$ 12,90", "em até 5 dias úteis"), shown(screen.findViewById(R.id.widget_product_freight_values)))
        screen.findViewById<View>(R.id.widget_product_freight_more_options).performClick()
        val simulation = ShadowDialog.getLatestDialog()
        // The more-options dialog lists two freight choices.
        assertEquals(2, texts(simulation.findViewById<View>(R.id.freight_simulation_list)!!).size)

        // Tapping an image shows every image of the product.
        awaitMain { screen.findViewById<ImageView>(R.id.image_view) }.performClick()
        val images = screen.awaitStarted()
        assertEquals(ImageDisplayActivity::class.java.name, images.component!!.className)
        assertEquals(3, images.getStringArrayExtra("images")!!.size)
    }

    @Test
    fun onlyTiersOfTwoOrMoreStillInDateShow() {
        val texts = product("p3").widgets { it.any { t -> t.startsWith("Levando") } }
        // Only the four texts from the first "Levando" on are compared: two tiers, each shown as a
        // quantity line and a unit-price line.
        assertEquals(listOf("Levando 3 ou mais", "pague R$ 5,90 cada", "Levando 6 ou mais", "pague R$ 5,50 cada"),
            texts.dropWhile { !it.startsWith("Levando") }.take(4))
    }

    @Test
    fun aUsedItemShowsItsConditionAndAKitItsItems() {
        val used = product("p9")
        val condition = awaitMain { used.findViewById<RecyclerView>(R.id.recyclerview_product_condition_dropdown) }
        // The condition list starts hidden, and tapping its dropdown text opens it.
        assertEquals(View.GONE, condition.visibility)
        used.findViewById<View>(R.id.txt_condition_dropdown).performClick()
        assertEquals(12, texts(condition).size)
        assertTrue(used.findViewById<ImageView>(R.id.condition_bar_image).drawable != null)

        val kit = product("p10")
        val items = awaitMain { kit.findViewById<RecyclerView>(R.id.product_kit_recyclerView) }
        assertEquals(listOf("Café Torrado Tradicional", "Chocolate ao Leite 90 g"), texts(items).filter { !it.startsWith("R$") })
        // The kit's second row opens product p3, whose id travels as EXTRA_PRODUCT_ID.
        br.com.mibevel.rows(items)[1].performClick()
        assertEquals("p3", kit.awaitStarted().getStringExtra(ProductActivity.EXTRA_PRODUCT_ID))
    }
}
