/*
 * Checks the search screen: suggestions while typing, the results screen on submit, saved and
 * popular searches, and the bar code and voice entries. openSearch starts the home with optional
 * configuration entries and follows its search action. field waits for the toolbar's SearchView,
 * which the menu creates later. debounce advances the main looper by 500 ms so a delayed search
 * can run, and each test's backend is stopped afterwards.
 */
package br.com.mibevel.product

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.search.presentation.search.SearchActivity
import br.com.mibevel.base.search.presentation.search.SearchPresenter
import br.com.mibevel.base.widget.MibevelBarCodeScanner
import br.com.mibevel.launch
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.search.presentation.result.SearchResultActivity
import br.com.mibevel.texts
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @After
    fun stop() = Backend.stop()

    private fun openSearch(vararg config: Pair<String, Any>): SearchActivity {
        val home = Shop.home(*config)
        home.onOptionsItemSelected(home.toolbar.menu.findItem(R.id.action_search))
        return launch(home.awaitStarted())
    }

    /**
     * actionView is cast with as?, so awaitMain keeps waiting while the menu item or its view is
     * still missing.
     */
    private fun SearchActivity.field() = awaitMain { toolbar.menu.findItem(R.id.action_search)?.actionView as? SearchView }

    private fun SearchActivity.list(id: Int = R.id.search_list) = findViewById<RecyclerView>(id)

    private fun debounce() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun typingSuggestsProductsSubmittingOpensTheResultsAndKeepsTheSearch() {
        val search = openSearch()
        search.field().setQuery("cafe", false)
        debounce()
        val names = listOf("Café Torrado Tradicional", "Café em Cápsulas Intenso", "Kit Café da Manhã")
        // Price texts are dropped so that only the product names are compared.
        assertEquals(names, search.list().awaitTexts().filter { !it.startsWith("R$") })

        search.field().setQuery("café", true)
        val results = launch<SearchResultActivity>(search.awaitStarted())
        assertEquals("café", results.title)
        assertEquals(names, results.findViewById<RecyclerView>(R.id.search_result_list).awaitTexts().filter { it in names })

        // Finishing this screen and opening a new one shows the submitted query under the
        // recent-searches heading.
        search.finish()
        assertEquals(listOf("Últimas buscas", "café"), texts(openSearch().list()))
    }

    @Test
    fun onlyTheLastTextOfFourOrMoreLettersIsSearchedAndFiveSearchesAreKept() {
        val search = openSearch()
        val searched = mutableListOf<String?>()
        // The subclass records each query instead of calling the backend, and reflection puts it
        // into the activity's private presenter field.
        val presenter = object : SearchPresenter(search) {
            override fun doSearch(criteria: SearchCriteria, callback: ServiceObserver<SearchResult>) {
                searched += criteria.query
            }
        }
        SearchActivity::class.java.getDeclaredField("presenter").apply { isAccessible = true }.set(search, presenter)
        // "caf" has three letters and is never recorded; "choc" is replaced by "chocolate" with no
        // debounce in between, so only the last text reaches doSearch.
        search.field().setQuery("caf", false)
        debounce()
        search.field().setQuery("choc", false)
        search.field().setQuery("chocolate", false)
        // debounce runs inside awaitMain, so each retry advances the looper again until the search
        // fires.
        assertEquals(listOf("chocolate"), awaitMain { debounce(); searched.takeIf { it.isNotEmpty() } })

        // Seven saves, with "arroz" twice, leave five searches, newest first: the repeated "arroz"
        // appears once, at its latest place, and "feijão", the oldest left, is dropped.
        listOf("arroz", "feijão", "café", "leite", "arroz", "pão", "queijo").forEach { presenter.saveSearchQuery(it) }
        // init reloads the saved searches into the list.
        presenter.init()
        assertEquals(listOf("Últimas buscas", "queijo", "pão", "arroz", "leite", "café"), texts(search.list()))
        // After a removal four remain, and the dropped "feijão" does not come back.
        presenter.removeSearchQuery("pão")
        presenter.init()
        assertEquals(listOf("Últimas buscas", "queijo", "arroz", "leite", "café"), texts(search.list()))
    }

    @Test
    fun popularAndTopSearchesComeFromTheSearchesMade() {
        // These two configuration flags turn on the popular list and the most-searched list, and
        // each is awaited below.
        val search = openSearch("showPopularListOnSearch" to true, "intelligentSearch" to true)
        assertEquals(listOf("Buscas populares", "café", "chocolate", "camiseta", "tênis", "banana"), search.list().awaitTexts())
        assertEquals(listOf("Mais buscados", "café", "chocolate", "camiseta", "tênis", "banana"), search.list(R.id.intelligent_search_list).awaitTexts())
    }

    @Test
    fun theBarCodeAndTheVoiceHandTheirTextToTheSearch() {
        val search = openSearch()
        // The camera permission is granted so that the scanner action starts its screen.
        shadowOf(search.application).grantPermissions(Manifest.permission.CAMERA)
        search.field()
        search.toolbar.menu.performIdentifierAction(R.id.code_search, 0)
        val request = search.awaitStarted()
        val scanner = launch<MibevelBarCodeScanner>(request)
        // The code is typed into the scanner's field, and the read button finishes the scanner
        // with a result.
        scanner.findViewById<EditText>(R.id.bar_code_value).setText("7890000000031")
        scanner.findViewById<android.view.View>(R.id.bar_code_read).performClick()
        // The scanner's result is handed back to the search by hand, and the search then opens the
        // results screen.
        shadowOf(search).receiveResult(request, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        val results = launch<SearchResultActivity>(search.awaitStarted())
        assertEquals("Chocolate ao Leite 90 g", results.findViewById<RecyclerView>(R.id.search_result_list).awaitTexts()[0])

        search.toolbar.menu.performIdentifierAction(R.id.voice_search, 0)
        val voice = search.awaitStarted()
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.action)
        // The voice result arrives as a RecognizerIntent result list holding one phrase.
        shadowOf(search).receiveResult(voice, Activity.RESULT_OK, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("chocolate")))
        // debounce runs inside the check so the search started by the phrase gets to run.
        assertEquals(listOf("Chocolate ao Leite 90 g", "Chocolate Amargo 70%"), search.list().awaitTexts { debounce(); it.isNotEmpty() }.filter { !it.startsWith("R$") })
    }
}
