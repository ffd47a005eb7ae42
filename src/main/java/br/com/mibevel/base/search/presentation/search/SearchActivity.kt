/*
 * Runs the product search screen: a toolbar search field, voice input and an optional bar-code
 * scanner feed queries to a SearchContract.Presenter, which answers through the View methods that
 * fill the list adapters or open results. Typed text is debounced on a main-thread coroutine scope
 * that is cancelled in onDestroy, while submitted text, voice results and scanned codes go
 * straight to the presenter. Product taps and cart actions are all passed on to one
 * FastGridProductImplement. Collapsing the search field closes the screen.
 */
package br.com.mibevel.base.search.presentation.search

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.GridProductListener
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.widget.MibevelBarCodeScanner
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchAutoComplete
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.TopSearchesResult
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.hideKeyboard
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.MainHandler
import br.com.mibevel.utils.ui.helper.PermissionHelperOld
import br.com.mibevel.utils.ui.helper.SearchViewToolbarTint
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchActivity : MibevelBaseActivity(), SearchContract.View, SearchAdapterListener, GridProductListener {
    /**
     * Lazy, so the lookup runs on first use, after onCreate has set the layout; the non-null
     * assertion throws if the layout lacks the view.
     */
    private val loading by lazy { findViewById<View>(R.id.search_loading)!! }
    /**
     * Stays null until onCreateOptionsMenu runs, so the scroll listener and the voice result reach
     * it only through safe calls.
     */
    private var search: SearchViewToolbarTint? = null
    private val cartProductHelper by lazy { CartProductActivityHelper(this) }

    /**
     * Every GridProductListener method of this screen is forwarded here, and its openProductHelper
     * gets the first look at activity results.
     */
    private val gridListener by lazy { FastGridProductImplement(this, cartProductHelper, OpenProductHelper(this, cartProductHelper)) }
    private val searchAdapter by lazy { SearchAdapter(this, this) }
    private var intelligentSearchAdapter: IntelligentSearchAdapter? = null
    /**
     * Bound to the main dispatcher, so debounced searches call the presenter on the UI thread;
     * onDestroy cancels it, and with it any pending debounce job.
     */
    private val searchScope = CoroutineScope(Dispatchers.Main)

    /**
     * Built at construction with this activity as its view, so the presenter exists before
     * onCreate calls init.
     */
    protected var presenter: SearchContract.Presenter = SearchPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_new)
        setDisplayHomeAsUpEnabled(true)
        val placeholder = StoreConfig.getString(ConfigurationEnum.searchPlaceholderText)

        // A null or empty configured placeholder falls back to the built-in search title.
        if (!placeholder.isNullOrEmpty()) {
            title = placeholder
        } else {
            setTitle(R.string.action_view_search)
        }

        findViewById<RecyclerView>(R.id.search_list)?.let {
            it.adapter = searchAdapter
            it.layoutManager = LinearLayoutManager(this)
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val searchView = search?.item?.actionView
                    // Only the start of a drag acts, and only while the search field has focus, so
                    // the keyboard stops covering the results once the user scrolls.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && searchView != null && searchView.hasFocus()) {
                        hideKeyboard()
                        searchView.clearFocus()
                    }
                }
            })
        }

        presenter.init()
    }

    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_search))
    }

    override fun onRestart() {
        super.onRestart()
        // onCreate does not run again when a stopped activity comes back, so init is repeated here
        // to reload the presenter's data.
        presenter.init()
    }

    override fun onPause() {
        // Undoes the ExternalApis.initialize done in onResume, keeping the two paired over each
        // visible period.
        ExternalApis.dispose(this)
        KeyboardHelper.hide(this, toolbar)

        super.onPause()
    }

    override fun onDestroy() {
        searchScope.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_manager, menu)

        menu?.findItem(R.id.voice_search)?.let {
            tintNavigationIcon(it)
            it.setOnMenuItemClickListener {
                startVoiceListener()
                true
            }
        }
        menu?.findItem(R.id.code_search)?.let {
            // The scanner action appears only when the store configuration enables it; otherwise
            // it is hidden and gets no click handler.
            if (StoreConfig.getBoolean(ConfigurationEnum.UseBarCodeScanner)) {
                it.isVisible = true
                tintNavigationIcon(it)
                it.setOnMenuItemClickListener {
                    openBarCodeReader()
                    true
                }
            } else {
                it.isVisible = false
            }
        }

        search = SearchViewToolbarTint(this, menu?.findItem(R.id.action_search))
        // The search field opens at once; collapsing it finishes the activity, since this screen
        // has no state without the field.
        search?.expand()
        search?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                finish()
                return false
            }
        })

        search?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Holds the latest debounce job so each keystroke can cancel the one before it.
            private var searchJob: Job? = null
            private val coroutineScope = searchScope

            override fun onQueryTextSubmit(query: String?): Boolean {
                ExternalApis.sendTermsSearch(query)
                // A submit skips the debounce and the intelligent-search check; a null query
                // becomes an empty string, and returning false leaves the SearchView's default
                // handling in place.
                presenter.openSearch(query ?: "", true)
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // When the presenter reports intelligent search, typed text starts no search from
                // here.
                if (!presenter.hasIntelligentSearch()) {
                    searchJob?.cancel()
                    searchJob = coroutineScope.launch {
                        newText?.let {
                            // Example: typing "b", "be", "bee" less than 500 ms apart cancels the
                            // first two jobs, so only "bee" is searched, 500 ms after the last
                            // key. Empty text still waits but searches nothing, and null text
                            // launches a job that does nothing.
                            delay(500)
                            if (it.isNotEmpty()) {
                                presenter.search(it)
                            }
                        }
                    }
                }
                return false
            }
        })

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The product helper consumes the request codes it started; only codes it declines reach
        // the cases below.
        if (this.gridListener.openProductHelper.onActivityResult(requestCode, resultCode, data)) return

        when (requestCode) {
            REQUEST_VOICE_INPUT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    if (results != null && results.isNotEmpty()) {
                        // Only the first recognition result is used; setting it without submitting
                        // fires onQueryTextChange, so it goes through the same debounced search as
                        // typed text.
                        this.search?.view?.setQuery(results[0], false)
                    }
                }
            }
            REQUEST_READ_BAR_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val ean = data.getStringExtra("ean")
                    if (ean != null) {
                        // Posted to the main handler so the EAN search starts after
                        // onActivityResult has returned.
                        MainHandler().post {
                            presenter.openSearchByEan(ean)
                        }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_PERMISSION_CAMERA -> {
                // Permission is checked again rather than read from grantResults; when granted,
                // openBarCodeReader passes its own check and launches the scanner.
                if (PermissionHelperOld.checkPermission(this, Manifest.permission.CAMERA)) {
                    openBarCodeReader()
                } else {
                    val barCodeReaderPermissionDialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
                    barCodeReaderPermissionDialog.setTitle(R.string.label_required_permission)
                    barCodeReaderPermissionDialog.setDescription(R.string.required_camera_permission_for_bar_code_reader_description)
                    barCodeReaderPermissionDialog.show()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun showSmallLoading() {
        loading.visible()
    }

    override fun dismissSmallLoading() {
        loading.gone()
    }

    override fun setRecentSearch(search: List<String>) {
        // Recent and popular searches share one adapter call and differ only in the header text.
        searchAdapter.setSeparatedTexts(search, getString(R.string.text_latest_searches))
    }

    override fun setPopularSearch(search: List<String>) {
        searchAdapter.setSeparatedTexts(search, getString(R.string.search_popular_searches))
    }

    override fun setProducts(products: List<Product>) {
        searchAdapter.setResultProducts(products)
    }

    override fun setSuggestions(suggestions: List<String>) {
        searchAdapter.setResultTexts(suggestions)
    }

    override fun setTopSearches(recentSearcher: TopSearchesResult) {
        // Takes at most five search names as type 3 rows, then inserts a type 2 header at index 0;
        // for example seven searches give six rows, the header and the first five names. Each call
        // sets a new adapter on the list.
        val autocompleteSearches: MutableList<SearchAutoComplete> =
            recentSearcher.searches.map { it.name }.take(5).map {
                SearchAutoComplete().apply {
                    name = it
                    type = 3
                }
            }.toMutableList().apply {
                // Header entry shown above the top searches
                add(0, SearchAutoComplete().apply {
                    name = getString(R.string.text_top_searches)
                    type = 2
                })
            }

        findViewById<RecyclerView>(R.id.intelligent_search_list).apply {
            adapter = IntelligentSearchAdapter(autocompleteSearches, this@SearchActivity)
            layoutManager = LinearLayoutManager(this@SearchActivity)
        }
    }

    override fun showSearchResult(criteria: SearchCriteria) {
        val query = criteria.query
        if (!query.isNullOrEmpty()) {
            // The search event is sent only for a non-empty query, flagged by whether the
            // launching intent carries the ISFROMSEARCH extra.
            ExternalApis.sendDoSearch(query, intent.hasExtra(ISFROMSEARCH))
        }
        RedirectController.redirect(this, ModuleName.SEARCH_RESULT, criteria)
    }

    override fun openProduct(product: Product) {
        gridListener.clickItem(product)
    }

    override fun showProductNotFoundError() {
        val errorDialog = MibevelDialog(this@SearchActivity, MibevelDialog.Type.ERROR)
        errorDialog.setTitle(R.string.label_no_products_found)
        errorDialog.show()
    }

    override fun onClickText(text: String) {
        presenter.openSearch(text)
    }

    override fun onRemoveSearchQuery(query: String) {
        // The presenter drops the stored query first, then the adapter removes the row and
        // rebuilds the recent-searches section under its header.
        presenter.removeSearchQuery(query)
        searchAdapter.removeAndRefreshSearchQuery(query, getString(R.string.text_latest_searches))
    }

    override fun clickAddCart(product: Product?) {
        gridListener.clickAddCart(product)

    }

    override fun clickAddList(product: Product?) {
        gridListener.clickAddList(product)
    }

    override fun clickItem(product: Product?) {
        gridListener.clickItem(product)
    }

    /**
     * Success and error callbacks and the origin pass through unchanged, so the grid helper
     * decides when they run.
     */
    override fun changeCartQuantity(product: Product?, quantity: Int, onSuccess: (() -> Unit)?, onError: (() -> Unit)?, origin: String?) {
        gridListener.changeCartQuantity(product, quantity, onSuccess, onError, origin)

    }

    override fun getProductQuantityInCart(product: Product?): Int {
        return gridListener.getProductQuantityInCart(product)

    }

    override fun getProductTotalInCart(product: Product?): Float {
        return gridListener.getProductTotalInCart(product)
    }

    private fun openBarCodeReader() {
        if (PermissionHelperOld.checkPermission(this, Manifest.permission.CAMERA)) {
            // The scanner returns its code in the "ean" extra, which onActivityResult reads under
            // REQUEST_READ_BAR_CODE.
            startActivityForResult(Intent(this, MibevelBarCodeScanner::class.java), REQUEST_READ_BAR_CODE)

        } else {
            // The outcome arrives in onRequestPermissionsResult under REQUEST_PERMISSION_CAMERA.
            PermissionHelperOld.checkAndRequestMultiplePermission(this, REQUEST_PERMISSION_CAMERA, listOf(Manifest.permission.CAMERA))
        }
    }

    private fun startVoiceListener() {
        val voiceInputIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        voiceInputIntent.apply {
            this.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            // The device's default locale is passed as a language tag, so recognition follows the
            // system language.
            this.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
            this.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.which_product_search_label))
        }

        try {
            startActivityForResult(voiceInputIntent, REQUEST_VOICE_INPUT)
        } catch (e: ActivityNotFoundException) {
            // A device without a speech recognizer throws here; an error built from code -1 is
            // shown instead of crashing.
            showError(MibevelError(-1))
        }
    }

    companion object {
        /**
         * The request codes differ so onActivityResult and onRequestPermissionsResult can tell the
         * voice, scanner and camera-permission flows apart; ISFROMSEARCH is the intent extra key
         * checked in showSearchResult.
         */
        const val REQUEST_VOICE_INPUT = 96
        const val REQUEST_READ_BAR_CODE = 75
        const val REQUEST_PERMISSION_CAMERA = 35
        const val ISFROMSEARCH = "ISFROMSEARCH"
    }
}
