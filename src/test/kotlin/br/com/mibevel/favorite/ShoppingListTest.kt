/*
 * Robolectric tests of adding a product to a shopping list from the offers grid. A logged-in
 * client picks a quantity, chooses a list from a two-entry dialog and then sees the product under
 * that list in the menu's list screen. A client without login is sent to log in instead.
 * Carts.stop runs after every test, whatever its outcome.
 */
package br.com.mibevel.favorite

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.mibevel.R
import br.com.mibevel.account.Account.dialogText
import br.com.mibevel.album.tap
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.ShoppingListsActivity
import br.com.mibevel.cart.Carts
import br.com.mibevel.launch
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.latestDialog
import br.com.mibevel.search.presentation.result.SearchResultActivity
import br.com.mibevel.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShoppingListTest {

    @After
    fun stop() = Carts.stop()

    /**
     * Taps the add-to-list button inside the grid cell of the named product.
     */
    private fun SearchResultActivity.addToList(name: String) = cell(name).findViewById<View>(R.id.grid_product_add_list).performClick()

    @Test
    fun aProductGoesToTheChosenListWhichTheMenuShows() {
        Carts.start()
        Carts.logIn()
        offers().addToList("Chocolate ao Leite 90 g")
        val dialog = latestDialog<ChooseQuantitySkuDialog>()
        val advance = dialog.findViewById<TextView>(R.id.dialog_choose_add_cart_button)!!
        assertEquals("Avançar", advance.text.toString())
        advance.performClick()

        // Waits until the latest dialog is an AlertDialog whose list has two entries; takeIf
        // yields null until then, and the dialog is returned once it does.
        val lists = awaitMain { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.listView?.adapter?.count == 2 } }
        // Position 1 is the second entry, which the toast and the list screen below name as Café
        // da manhã.
        lists.listView.performItemClick(null, 1, 1)
        assertEquals("Produto adicionado à lista Café da manhã.", awaitMain { ShadowToast.getTextOfLatestToast() })

        val screen = launch<ShoppingListsActivity>(home().tap("Listas de compras"))
        // Each list gives its name and then its products, so two lists give four strings; the
        // chosen list now holds only the chocolate.
        assertEquals(listOf("Mercado do mês", "Banana Prata, Maçã Gala", "Café da manhã", "Chocolate ao Leite 90 g"),
            awaitMain { texts(screen.findViewById(R.id.shopping_lists)).takeIf { it.size == 4 } })
    }

    @Test
    fun withoutLoginTheListButtonAsksForLogin() {
        Carts.start()
        val offers = offers()
        offers.addToList("Chocolate ao Leite 90 g")
        assertEquals("Para adicionar produtos a uma lista de compras, entre na sua conta.", dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mibevel_dialog_ok)!!.performClick()
        // The dialog's OK starts LoginActivity from the offers screen.
        assertEquals(LoginActivity::class.java.name, offers.awaitStarted().component!!.className)
    }
}
