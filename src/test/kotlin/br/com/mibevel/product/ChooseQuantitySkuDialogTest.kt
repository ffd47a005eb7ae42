/*
 * Tests the dialog that picks a product's colour, size and quantity before adding its SKU to the
 * cart. Helpers find an option view by its tag, press add, and press the quantity widget's third
 * child a given number of times. The widget itself is found by a depth-first search of the
 * dialog's views. The test checks which sizes each colour enables and adds two of one SKU. It then
 * asks for more than the stock allows and expects an error, with the dialog still open and the
 * cart unchanged.
 */
package br.com.mibevel.product

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.presentation.detail.ProductActivity
import br.com.mibevel.product.widget.MibevelProductVariationQuantity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChooseQuantitySkuDialogTest {

    @After
    fun stop() = Backend.stop()

    private fun ChooseQuantitySkuDialog.option(value: String) = window!!.decorView.findViewWithTag<View>(value)

    private fun ChooseQuantitySkuDialog.add() = findViewById<View>(R.id.dialog_choose_add_cart_button)!!.performClick()

    private fun ChooseQuantitySkuDialog.more(times: Int) {
        val quantity = awaitMain { find(window!!.decorView) }
        // Child 2 of the quantity widget is pressed once per step; more(1) takes the quantity from
        // 1 to 2, as the cart check below expects.
        repeat(times) { quantity.getChildAt(2).performClick() }
    }

    /**
     * Depth-first search: returns the view itself if it is the quantity widget, otherwise the
     * first match among its children in order, or null.
     */
    private fun find(view: View): MibevelProductVariationQuantity? = view as? MibevelProductVariationQuantity
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    @Test
    fun theChosenColourAndSizePickTheSkuAddedInTheChosenQuantity() {
        val screen: ProductActivity = Shop.home().follow(ModuleName.PRODUCT, Redirect(0).apply { contentUrl = "p5" })
        awaitMain { screen.findViewById<View>(R.id.product_buy).takeIf { it.isEnabled } }.performClick()
        val dialog = latestDialog<ChooseQuantitySkuDialog>()

        // Colour comes first (its order), then the sizes of that colour: M of Azul has no stock.
        dialog.choose("Azul")
        assertEquals(listOf(true, false), listOf("P", "M").map { dialog.option(it).isEnabled })
        // Sizes follow the chosen colour, so for Azul no view is tagged G.
        assertEquals(null, dialog.option("G"))
        dialog.choose("Preta")
        assertEquals(listOf(true, true), listOf("M", "G").map { dialog.option(it).isEnabled })
        dialog.choose("G")
        assertEquals("R$ 42,90", shown(dialog.findViewById<View>(R.id.dialog_choose_quantity_product_price)!!)[0])
        dialog.more(1)
        dialog.add()
        awaitMain { Shop.cart().takeIf { it.isNotEmpty() } }
        assertEquals(listOf("s5d" to 2), Shop.cart())
        awaitMain { dialog.takeIf { !it.isShowing } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        // More than the seller has: the cart refuses and the dialog stays for another choice.
        awaitMain { screen.findViewById<View>(R.id.product_buy) }.performClick()
        val again = latestDialog<ChooseQuantitySkuDialog>()
        again.choose("Azul")
        again.choose("P")
        // Three presses raise the quantity past what the seller has for this SKU, so the cart
        // refuses the add.
        again.more(3)
        again.add()
        val error = awaitMain { org.robolectric.shadows.ShadowDialog.getLatestDialog() as? MibevelDialog }
        assertEquals("Quantidade indisponível de Camiseta Básica.", texts(error.window!!.decorView).first { it.startsWith("Quantidade") })
        assertTrue(again.isShowing)
        // The cart still holds only the two of s5d added before.
        assertEquals(listOf("s5d" to 2), Shop.cart())
    }
}
