/*
 * Opens result pages from rows of the home list, then checks a category page and the paging of an
 * offers page. openFromHome waits for the row's title, taps the row whose only text is that title,
 * and launches the screen it started. names reads the first text of each adapter position. The
 * backend started by Shop.home is stopped after each test.
 */
package br.com.mibevel.product

import android.view.View
import android.webkit.WebView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.launch
import br.com.mibevel.product.presentation.detail.ProductActivity
import br.com.mibevel.rows
import br.com.mibevel.search.presentation.result.SearchResultActivity
import br.com.mibevel.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchResultTest {

    @After
    fun stop() = Backend.stop()

    /** The home's row with this title, tapped: the screen it opens. */
    private fun openFromHome(title: String): SearchResultActivity {
        val home = Shop.home()
        val list = home.findViewById<RecyclerView>(R.id.home_list)
        list.awaitTexts { title in it }
        // Matching the whole text list picks the row that is just this title, not a row that
        // merely contains it among other texts.
        rows(list).first { texts(it) == listOf(title) }.performClick()
        return launch(home.awaitStarted())
    }

    private fun SearchResultActivity.grid() = findViewById<RecyclerView>(R.id.vertical_product_list_view)

    private fun names(grid: RecyclerView) = (0 until grid.adapter!!.itemCount).map { texts(rows(grid)[it])[0] }

    @Test
    fun aCategoryPageShowsItsBannersItsVideoAndItsProducts() {
        val page = openFromHome("Cafés especiais")
        assertEquals("Cafés especiais", page.title)
        page.grid().awaitTexts()
        assertEquals(listOf("Café Torrado Tradicional", "Café em Cápsulas Intenso", "Kit Café da Manhã"), names(page.grid()))
        val banners = awaitMain { page.findViewById<RecyclerView>(R.id.banner_horizontal_circle_list_view) }
        // The banner titles are read from the list's parent view, not from the list alone.
        assertEquals(listOf("Do grão à xícara", "Café tradicional", "Cápsulas"), texts(banners.parent as View))
        // The video is loaded into a WebView from the backend's base URL, and Robolectric's shadow
        // records the last URL loaded.
        assertEquals(Shop.backend.baseUrl + "videos/cafe.html", shadowOf(page.findViewById<WebView>(R.id.youtube_player)).lastLoadedUrl)

        rows(banners)[1].performClick()
        // The second banner opens product p2.
        assertEquals("p2", page.awaitStarted().getStringExtra(ProductActivity.EXTRA_PRODUCT_ID))
    }

    @Test
    fun theOffersComeTenAtATimeUntilTheLast() {
        val page = openFromHome("Ofertas da semana")
        val scroll = page.findViewById<NestedScrollView>(R.id.search_result_scroll)
        // The first page holds ten items.
        awaitMain { page.grid().adapter!!.itemCount.takeIf { it == 10 } }
        // Scrolling far past the bottom asks for the next page; a count of twelve means the second
        // page brought two items.
        scroll.scrollTo(0, 100_000)
        awaitMain { page.grid().adapter!!.itemCount.takeIf { it == 12 } }
        // The last page came: scrolling again asks for nothing more.
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, 100_000)
        // With the last page in, scrolling down again leaves the loading view gone, and twelve
        // distinct names show that no page came twice.
        assertEquals(View.GONE, page.findViewById<View>(R.id.vitrine_loading).visibility)
        assertEquals(12, names(page.grid()).distinct().size)
    }
}
