/*
 * Robolectric tests of favourites: the heart in the product dialog, paging and removal on the
 * favourites screen, and the cart's favourites card. The top-level helpers open a fresh home, the
 * weekly offers search result and a product's cell in its grid, and read the backend's favourites
 * of the client that Carts.logIn logs in. Tests log in through Carts when favourites must be kept,
 * then compare the local Cache, the backend and the views.
 */
package br.com.mibevel.favorite

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.R
import br.com.mibevel.album.tap
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.cart.Carts
import br.com.mibevel.cart.Carts.buy
import br.com.mibevel.cart.Carts.cartScreen
import br.com.mibevel.favorite.presentation.FavoriteActivity
import br.com.mibevel.launch
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.latestDialog
import br.com.mibevel.rows
import br.com.mibevel.search.presentation.result.SearchResultActivity
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Builds and sets up a new home on each call.
 */
fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

/**
 * The intent from tapping the offers tile is launched as the search result screen.
 */
fun offers(): SearchResultActivity = launch(home().tap("Ofertas da semana"))

/** A product's cell in the grid. */
fun SearchResultActivity.cell(name: String): View =
    awaitMain { rows(findViewById(R.id.vertical_product_list_view)).firstOrNull { texts(it).firstOrNull() == name } }

/** The backend's favourites of the client that Carts.logIn logs in. */
fun favorites(): List<String> = Carts.backend.favorites.favoritesOf("ana.souza@example.com").toList()

@RunWith(RobolectricTestRunner::class)
class FavoriteTest {

    // Kept only so stop can unregister the favourites screen from EventBus.
    private var screen: FavoriteActivity? = null

    /** The sandbox outlives a test, and EventBus with it: the screen leaves as the test ends. */
    @After
    fun stop() {
        screen?.let { EventBus.getDefault().unregister(it) }
        Carts.stop()
    }

    /** The heart of the product dialog that the grid's buy button opens. */
    private fun heart(name: String): CheckBox {
        // The grid's add button opens ChooseQuantitySkuDialog, and its heart checkbox is returned.
        offers().cell(name).findViewById<View>(R.id.grid_product_add).performClick()
        return latestDialog<ChooseQuantitySkuDialog>().findViewById<CheckBox>(R.id.favorite_product_icon)!!
    }

    // The screen is remembered for the After hook.
    private fun favoritesScreen(): FavoriteActivity = launch<FavoriteActivity>(home().tap("Favoritos")).also { screen = it }

    private fun FavoriteActivity.list() = findViewById<RecyclerView>(R.id.favorite_list)

    private fun FavoriteActivity.remove(name: String) =
        rows(list()).first { name in texts(it) }.findViewById<View>(R.id.favorite_product_remove).performClick()

    // True while any dialog owned by this screen is showing; the tests expect none once a removal
    // finishes.
    private fun FavoriteActivity.loading() = ShadowDialog.getShownDialogs().any { it.isShowing && it.ownerActivity == this }

    @Test
    fun theHeartMarksAndUnmarksAFavorite() {
        Carts.start()
        Carts.logIn()
        val heart = heart("Chocolate ao Leite 90 g")
        assertEquals(View.VISIBLE, heart.visibility)
        assertFalse(heart.isChecked)
        heart.performClick()
        // Chocolate ao Leite 90 g is product 103; the test waits for the local cache, then checks
        // that the heart and the backend agree.
        awaitMain { Cache().favorites.productIds.takeIf { "103" in it } }
        assertTrue(heart.isChecked && "103" in favorites())
        // A second click unmarks it in the cache, on the heart and on the backend.
        heart.performClick()
        awaitMain { Cache().favorites.productIds.takeIf { "103" !in it } }
        assertFalse(heart.isChecked || "103" in favorites())
    }

    @Test
    fun aRefusedAddRevertsTheHeartAndSaysWhy() {
        Carts.start()
        val heart = heart("Chocolate ao Leite 90 g")
        heart.performClick()
        // Without a login the add is refused with a toast, the heart goes back to unchecked and
        // the cache stays empty.
        assertEquals("Entre na sua conta para guardar seus favoritos.", awaitMain { ShadowToast.getTextOfLatestToast() })
        assertFalse(heart.isChecked)
        assertTrue(Cache().favorites.productIds.isEmpty())
    }

    @Test
    fun theMenusFavoritesComeTenAtATimeAndOneIsRemoved() {
        Carts.start()
        Carts.logIn()
        val screen = favoritesScreen()
        // The screen loads ten favourites first, and scrolling far down loads the rest, twelve in
        // all.
        awaitMain { screen.list().adapter!!.itemCount.takeIf { it == 10 } }
        // Prices carry a no-break space, replaced so the text compares with a plain one.
        assertEquals(listOf("Café Torrado Tradicional", "R$ 18,90", "Remover"), texts(rows(screen.list())[0]).map { it.replace('\u00a0', ' ') })
        screen.list().scrollBy(0, 100_000)
        awaitMain { screen.list().adapter!!.itemCount.takeIf { it == 12 } }

        // Removing the coffee, product 101, leaves eleven on the backend and in the list.
        screen.remove("Café Torrado Tradicional")
        awaitMain { favorites().takeIf { it.size == 11 } }
        assertFalse("101" in favorites())
        assertEquals(11, screen.list().adapter!!.itemCount)
        assertFalse(screen.loading())
    }

    @Test
    fun removingTheLastFavoriteEmptiesTheListOnTheBackendToo() {
        Carts.start()
        Carts.logIn()
        // Only product 101 stays among the backend favourites, so one removal empties them.
        Carts.backend.favorites.favoritesOf("ana.souza@example.com").retainAll(listOf("101"))
        val screen = favoritesScreen()
        awaitMain { screen.list().adapter!!.itemCount.takeIf { it == 1 } }
        screen.remove("Café Torrado Tradicional")
        awaitMain { favorites().takeIf { it.isEmpty() } }
        val placeholder = screen.findViewById<MibevelPlaceHolder>(R.id.favorite_placeholder)
        // An empty list shows the placeholder's title and hint.
        assertEquals(listOf("Nenhum favorito ainda", "Toque no coração de um produto para guardá-lo aqui."), texts(placeholder))
        assertFalse(screen.loading())
    }

    @Test
    fun theCartsFavoritesCardOpensTheFavorites() {
        Carts.start()
        buy("s1a" to 1)
        val cart = cartScreen()
        // The favourites card is clicked once it is shown, with a cart that has one item.
        awaitMain { cart.findViewById<View>(R.id.cart_favorites).takeIf { it.isShown } }.performClick()
        assertEquals(FavoriteActivity::class.java.name, cart.awaitStarted().component!!.className)
    }
}
