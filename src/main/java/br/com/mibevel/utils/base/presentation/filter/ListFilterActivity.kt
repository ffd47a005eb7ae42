/*
 * A base screen for picking one item from a list by searching, with subclasses supplying the list,
 * adapter, presenter and result intent. onCreate reads the list from the launching intent and
 * hands it to the presenter. The toolbar search forwards typed text to the presenter, which
 * answers through the View methods to show items, the empty placeholder or the loading indicator.
 * When enabled, voice search launches the speech recognizer and writes its first result into the
 * search field. Tapping an item returns a subclass-built intent with RESULT_OK and closes the
 * screen.
 */
package br.com.mibevel.utils.base.presentation.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.Menu
import android.view.MenuItem
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.utils.base.R
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.SearchViewToolbarTint
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import java.util.Locale

abstract class ListFilterActivity<T> : MibevelBaseActivity(), ListFilterContract.View<T>, ListFilterAdapter.Listener<T> {

    /**
     * createPresenter runs during construction of this base class, before subclass fields are
     * initialized and before onCreate, so implementations cannot rely on subclass state or views.
     */
    private var presenter = createPresenter()
    /**
     * Built on first access, which is when onCreate attaches it to the recycler.
     */
    private val adapter: ListFilterAdapter<T> by lazy { createAdapter() }

    private var search: SearchViewToolbarTint? = null
    private var recycler: RecyclerView? = null
    private var loading: ProgressBar? = null
    private var placeHolder: MibevelPlaceHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_list_filter)
        setDisplayHomeAsUpEnabled(true)

        // A single space leaves the toolbar title visually blank.
        title = " "

        recycler = findViewById(R.id.list_filter_list)
        loading = findViewById(R.id.list_filter_list_loading)
        placeHolder = findViewById(R.id.list_filter_empty_list)
        recycler?.let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(context)
        }

        val list = getList(intent)

        // Without a list the screen closes before the presenter is initialized, so no search can
        // run.
        if (list == null) {
            finish()
            return
        }

        presenter.init(list)
    }

    override fun onPause() {
        // Hides the soft keyboard before the screen loses focus.
        KeyboardHelper.hide(this, toolbar)
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_filter, menu)

        // run receives the possibly null search MenuItem as this and wraps it together with the
        // activity.
        search = menu?.findItem(R.id.action_search).run {
            SearchViewToolbarTint(this@ListFilterActivity, this).apply {
                expand()
                setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                    // Closing the search closes the whole screen; returning false tells the menu
                    // not to collapse the action view.
                    override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                        finish()
                        return false
                    }

                    override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                        return true
                    }
                })

                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextChange(newText: String?): Boolean {
                        // Typing triggers a suggestion search from three characters up: "abc"
                        // calls search("abc", true). One or two characters change nothing and
                        // leave the previous results shown. Clearing the field resets the list.
                        if ((newText?.length ?: 0) >= 3) {
                            presenter.search(newText ?: "", fromSuggestion = true)
                        } else if ((newText?.length ?: 0) == 0) {
                            presenter.reset()
                        }

                        return true
                    }

                    override fun onQueryTextSubmit(query: String?): Boolean {
                        // Submitting searches whatever text is present, even one that is shorter
                        // than three characters, marks it as not from a suggestion and hides the
                        // keyboard.
                        presenter.search(query ?: "", fromSuggestion = false)
                        KeyboardHelper.hide(context, toolbar)

                        return true
                    }
                })
            }
        }

        val voiceSearchMenu = menu?.findItem(R.id.voice_search)

        // With voice search off, the microphone item is hidden and the menu is shown without
        // wiring it.
        if (!hasVoiceSearch()) {
            voiceSearchMenu?.isVisible = false
            return true
        }

        voiceSearchMenu?.let {
            it.tintNavigationIcon()

            it.setOnMenuItemClickListener {
                startVoiceRecognize()

                return@setOnMenuItemClickListener true
            }
        }


        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the voice request is handled here; cancelled or empty results are consumed
        // silently, and every other request code goes to super.
        if (requestCode == REQUEST_VOICE_RECOGNIZE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {

                val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

                if (results != null && !results.isEmpty()) {
                    search?.let {
                        it.view?.let {
                            // Setting the text without submitting goes through onQueryTextChange,
                            // so the three-character rule above decides whether a search runs.
                            it.setQuery(results[0], false)
                        }
                    }
                }
            }

            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun startVoiceRecognize() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // Recognition uses the device's default locale as a language tag and the hint from
        // getVoiceSearchHint as the prompt.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getVoiceSearchHint())

        // Any failure to launch the recognizer, such as no app handling the action, is swallowed,
        // so tapping the microphone then does nothing.
        try {
            startActivityForResult(intent, REQUEST_VOICE_RECOGNIZE)

        } catch (e: Exception) { /** ignore **/
        }
    }

    override fun showItemList(items: List<T>) {
        // The adapter's items setter refreshes the whole list.
        adapter.items = items
        placeHolder?.gone()
        recycler?.visible()
    }

    override fun showEmptyItemList() {
        placeHolder?.visible()
        recycler?.gone()
    }

    override fun showAutoCompleteLoading() {
        loading?.visible()
    }

    override fun dismissAutoCompleteLoading() {
        loading?.gone()
    }

    override fun onItemClick(item: T) {
        // The subclass turns the chosen item into the result intent returned to the caller.
        setResult(Activity.RESULT_OK, onSelectItem(item))
        finish()
    }

    protected abstract fun getList(intent: Intent): List<T>?;

    protected abstract fun onSelectItem(item: T): Intent;

    protected abstract fun createAdapter(): ListFilterAdapter<T>;

    protected abstract fun createPresenter(): ListFilterContract.Presenter<T>;

    protected abstract fun hasVoiceSearch(): Boolean;

    protected fun getVoiceSearchHint(): String = getString(R.string.list_filter_voice_hint);

    companion object {
        /**
         * Matched in onActivityResult to recognize the speech recognizer's reply.
         */
        private const val REQUEST_VOICE_RECOGNIZE = 243
    }
}
