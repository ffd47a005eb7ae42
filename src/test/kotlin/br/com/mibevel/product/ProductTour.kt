/*
 * Walks from the home through search to a product and its variation dialog, handing each screen to
 * Screens.show on the way. Each step waits for its screen's content with awaitTexts before showing
 * it. Each next screen comes from the intent its predecessor started and is launched by hand.
 */
package br.com.mibevel.product

import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.R
import br.com.mibevel.Screens
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.search.presentation.search.SearchActivity
import br.com.mibevel.launch
import br.com.mibevel.product.presentation.detail.ProductActivity
import br.com.mibevel.rows
import br.com.mibevel.search.presentation.result.SearchResultActivity
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * The start tour's search and product part: from the home, a search as it is typed, its results, a
 * product and its variation dialog.
 */
fun productTour(home: HomeActivity) {
    home.onOptionsItemSelected(home.toolbar.menu.findItem(R.id.action_search))
    val search = launch<SearchActivity>(home.awaitStarted())
    val field = awaitMain { search.toolbar.menu.findItem(R.id.action_search)?.actionView as? SearchView }
    field.setQuery("cafe", false)
    // Advancing the main looper by 500 ms lets the typed query's debounced suggestion search run;
    // without this the list stays empty.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    search.findViewById<View>(R.id.search_list).awaitTexts()
    Screens.show(search)

    // Submitting with true opens the results screen, unlike the typing above, which only suggests.
    field.setQuery("café", true)
    val results = launch<SearchResultActivity>(search.awaitStarted())
    val grid = results.findViewById<RecyclerView>(R.id.search_result_list)
    grid.awaitTexts()
    Screens.show(results)

    rows(grid)[0].performClick()
    val product = launch<ProductActivity>(results.awaitStarted())
    product.findViewById<View>(R.id.product_widgets).awaitTexts { "Veja também" in it }
    Screens.show(product)
    product.findViewById<View>(R.id.product_buy).performClick()
    // The dialog has no activity of its own, so its decor view is shown under a name.
    Screens.show("ChooseQuantitySkuDialog", latestDialog<Dialog>().window!!.decorView)
}
