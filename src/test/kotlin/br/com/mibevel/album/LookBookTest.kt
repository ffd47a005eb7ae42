/*
 * Robolectric tests cover the look book: the covers screen, an album's photo pager that loads more
 * pages as the user moves through it, albums of HTML pages shown in WebViews whose app links can
 * add a product to the cart, and an album the backend does not have. A fake backend is started
 * before each test and records album requests and cart contents for the assertions. Screens are
 * reached from home with openFromHome or follow. Each captured Intent is launched with launch, and
 * awaitMain runs the main looper until a value is ready.
 */
package br.com.mibevel.album

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.album.lookbook.presentation.cover.LookBookCoverActivity
import br.com.mibevel.album.lookbook.presentation.detail.LookBookDetailActivity
import br.com.mibevel.album.presentation.detail.AlbumBaseDetailFragmentAdapter
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.launch
import br.com.mibevel.openHome
import br.com.mibevel.product.choose
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.follow
import br.com.mibevel.product.layOut
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.widget.TouchImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LookBookTest {

    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    /**
     * Shortcut to the detail screen's ViewPager, which holds the album's pages.
     */
    private fun LookBookDetailActivity.pager() = findViewById<ViewPager>(R.id.album_base_detail_pager)

    @Test
    fun theCoversOpenAnAlbumWhosePhotosLoadPageByPageUntilItsTotal() {
        val covers = launch<LookBookCoverActivity>(openFromHome("Look book"))
        assertEquals(
            listOf("Verão na feira", "Café da manhã", "Receitas da estação"),
            awaitMain { texts(covers.findViewById(R.id.look_book_cover_area)).takeIf { it.isNotEmpty() } })
        covers.findViewById<View>(R.id.look_book_cover_0).performClick()

        val album = launch<LookBookDetailActivity>(covers.awaitStarted())
        assertEquals("Verão na feira", album.title)
        val pager = album.pager()
        // The first album page brings 5 photos, so the adapter count reaches 5 before any further
        // request.
        awaitMain { pager.adapter?.takeIf { it.count == 5 } }
        val photo = pager.getChildAt(0).findViewById<TouchImageView>(R.id.album_base_detail_item_image)
        awaitMain { photo.drawable }

        // Each page shown within 5 of the last loaded one asks for the next 5, until the album's 12.
        for (position in 1 until 12) {
            // Waits until the adapter already holds the target position before moving to it, so
            // currentItem never points past loaded photos; with pages of 5, positions 5 and 10
            // wait on the second and third requests.
            awaitMain { pager.adapter!!.count.takeIf { it > position } }
            pager.currentItem = position
        }
        // Three requests, pages 0, 1 and 2, cover the 12 photos at 5 per page: 5 + 5 + 2.
        awaitMain { backend.album.albumRequests.takeIf { it.size == 3 } }
        assertEquals(12, pager.adapter!!.count)
        assertEquals(listOf(0, 1, 2).map { "/eventalbum/1?page=$it" }, backend.album.albumRequests)
        // The page indicator reads 12 on the last photo, and the right arrow is hidden there.
        assertEquals("12", album.findViewById<TextView>(R.id.album_base_detail_page).text)
        assertEquals(View.INVISIBLE, album.findViewById<View>(R.id.album_base_detail_right_button).visibility)
    }

    @Test
    fun htmlPagesShowInTheBrowserAndAnAppLinkWithAnIdAddsItsProductToTheCart() {
        val album = launch<LookBookDetailActivity>(openFromHome("Receitas da estação"))
        val adapter = awaitMain { album.pager().adapter as? AlbumBaseDetailFragmentAdapter }
        // This album holds two HTML pages, each shown in its own fragment's WebView.
        assertEquals(2, adapter.count)
        val webView = awaitMain { adapter.getItem(0).view?.findViewById<WebView>(R.id.in_app_browser_web_view) }
        // The page's hex colour reaches the WebView as rgb().
        assertTrue(shadowOf(webView).lastLoadData.data.contains("<h2 style=\"color: rgb(170,51,0);\">Salada de frutas</h2>"))
        // An anchor's "#" is no colour: the next page keeps it as it is.
        val next = awaitMain { adapter.getItem(1).view?.findViewById<WebView>(R.id.in_app_browser_web_view) }
        assertTrue(shadowOf(next).lastLoadData.data.contains("<a href=\"#preparo\">"))

        // The page's WebViewClient is called directly, as a tapped link would call it.
        val client = shadowOf(webView).webViewClient
        val before = ShadowDialog.getLatestDialog()
        client.shouldOverrideUrlLoading(webView, "app://product")
        // A product link without an id opens no dialog: the latest dialog is still the same
        // object.
        assertSame(before, ShadowDialog.getLatestDialog())

        // With an id, a loading dialog shows first and the quantity dialog follows once the
        // product arrives.
        client.shouldOverrideUrlLoading(webView, "app://product?id={p1}")
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        val dialog = awaitMain { ShadowDialog.getLatestDialog() as? ChooseQuantitySkuDialog }
        dialog.window!!.decorView.layOut()
        // The loading dialog must be closed once the quantity dialog is up.
        assertFalse(loading.isShowing)
        dialog.choose("1 kg")
        dialog.findViewById<View>(R.id.dialog_choose_add_cart_button)!!.performClick()
        awaitMain { dialog.takeIf { !it.isShowing } }
        // Choosing 1 kg and adding puts SKU s1b with quantity 1 in the backend cart of the current
        // session key.
        val items = backend.cart.cart(MibevelServiceConfig.sessionKey).getAsJsonArray("Items").map { it.asJsonObject }
        assertEquals(listOf("s1b" to 1), items.map { it["SkuId"].asString to it["Quantity"].asInt })
    }

    @Test
    fun anAlbumTheBackendDoesNotHaveClosesItsScreen() {
        // An album id the backend has no data for, 99, makes the detail screen finish itself after
        // one page-0 request.
        val album: LookBookDetailActivity = openHome().follow(ModuleName.ALBUM_BROWSER, Redirect(45).apply { contentUrl = "99" })
        awaitMain { album.takeIf { it.isFinishing } }
        assertEquals(listOf("/eventalbum/99?page=0"), backend.album.albumRequests)
    }
}
