/*
 * Robolectric tests cover the in-app browser opened from the home menu's store page entry, with a
 * fake backend started before each test. One test checks the loaded page URL and that the options
 * menu's share item wraps that URL in a chooser Intent. The other calls the WebViewClient directly
 * to check link handling, and how back walks the page history before closing.
 */
package br.com.mibevel.browser

import android.content.Intent
import android.webkit.WebView
import android.widget.PopupMenu
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.album.openFromHome
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppBrowserTest {

    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    private fun InAppBrowserActivity.webView() = findViewById<WebView>(R.id.in_app_browser_web_view)

    @Test
    fun menuOpensTheStorePageAndSharesItsUrl() {
        val browser = launch<InAppBrowserActivity>(openFromHome("Sobre a loja"))
        val url = backend.baseUrl + "pages/sobre"
        assertEquals(url, shadowOf(browser.webView()).lastLoadedUrl)

        // A PopupMenu only supplies an empty Menu; onCreateOptionsMenu fills it and its first item
        // is triggered directly.
        val menu = PopupMenu(browser, null).menu
        browser.onCreateOptionsMenu(menu)
        assertEquals("Compartilhar", menu.getItem(0).title)
        menu.performIdentifierAction(menu.getItem(0).itemId, 0)
        val chooser = shadowOf(browser).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text is the page URL, carried by the Intent wrapped in the chooser.
        assertEquals(url, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun backGoesThroughThePagesOwnHistoryBeforeClosingAndAppLinksLoadNothing() {
        val browser = launch<InAppBrowserActivity>(openFromHome("Sobre a loja"))
        val webView = browser.webView()
        val client = shadowOf(webView).webViewClient
        val first = backend.baseUrl + "pages/sobre"
        val second = backend.baseUrl + "pages/lojas"

        // A plain link is claimed and loaded by the browser itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, second))
        assertEquals(second, shadowOf(webView).lastLoadedUrl)
        // An app link is claimed too but loads nothing, so the last URL stays the second page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "app://product?id=101"))
        assertEquals(second, shadowOf(webView).lastLoadedUrl)

        // The first back returns to the previous page instead of closing; the second, with no
        // history left, finishes the screen.
        browser.onBackPressed()
        assertFalse(browser.isFinishing)
        assertEquals(first, shadowOf(webView).lastLoadedUrl)

        browser.onBackPressed()
        assertTrue(browser.isFinishing)
    }
}
