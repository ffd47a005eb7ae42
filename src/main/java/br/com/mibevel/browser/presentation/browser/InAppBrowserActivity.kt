/*
 * Hosts a single InAppBrowserFragment built from the Uri or Html extra of the launching intent,
 * and adds a close icon and an optional share action to the toolbar. When the activity is
 * recreated, the fragment already in the container is reused instead of a second one being
 * created. Back presses and sharing are handed to that fragment.
 */
package br.com.mibevel.browser.presentation.browser

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import br.com.mibevel.browser.R
import br.com.mibevel.provider.model.Html
import br.com.mibevel.utils.ui.MibevelBaseActivity

open class InAppBrowserActivity : MibevelBaseActivity(), InAppBrowserFragment.HandleCustomUriListener {

    var inAppBrowserFragment: InAppBrowserFragment? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_browser)
        setDisplayHomeAsUpEnabled(true)
        title = null
        if (changeBackButtonToClose()) {
            toolbar.navigationIcon = tintNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close))
        }
        val uri = intent?.extras?.getParcelable<Uri>("ExtraUrl")
        val html = intent?.extras?.getParcelable<Html>("ExtraHtml")
        // After a configuration change the fragment manager restores the fragment itself, so
        // adding another here would stack a duplicate in the container.
        val restoredFragment = supportFragmentManager.findFragmentById(R.id.in_app_browser_main_container) as? InAppBrowserFragment
        if (restoredFragment != null) {
            inAppBrowserFragment = restoredFragment
            return
        }

        // The Uri wins over the Html when both are present; with neither, the activity finishes
        // and no fragment is added.
        inAppBrowserFragment = when {
            uri != null -> InAppBrowserFragment.newInstance(uri)
            html != null -> InAppBrowserFragment.newInstance(html)
            else -> {
                finish()
                null
            }
        }

        inAppBrowserFragment?.let {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.in_app_browser_main_container, it)
                commit()
            }
        }
    }

    /**
     * Subclasses may override this to keep the default up arrow instead of the close icon.
     */
    open fun changeBackButtonToClose(): Boolean {
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (hasShareAction()) {
            menu!!.add(R.string.label_share).apply {
                setIcon(tintNavigationIcon(ContextCompat.getDrawable(this@InAppBrowserActivity, R.drawable.ic_share)))
                setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                setOnMenuItemClickListener {
                    onShareClick()
                    true
                }
            }
        }
        // Returning true shows the menu even when it has no share item.
        return true
    }

    /**
     * Subclasses return false to leave the share item out of the options menu.
     */
    open fun hasShareAction() = true

    override fun onBackPressed() {
        // The page's own back history goes first; the screen closes only when it has none left.
        if (inAppBrowserFragment?.handleBackPressed() != true) super.onBackPressed()
    }

    private fun onShareClick() {
        inAppBrowserFragment?.shareActualUrl()
    }

    override fun handleCustomUri(customUri: Uri) {

    }
}
