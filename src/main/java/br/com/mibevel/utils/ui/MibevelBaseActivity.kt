/*
 * Gives activities a shared chrome and feedback layer. setContentView reads a theme attribute to
 * decide whether to wrap the layout. The toolbar and the home-as-up state are kept in fields, so
 * setters called before or after the layout stay consistent. One loading dialog is created on
 * demand and torn down in onDestroy, and errors and toast texts come from MibevelDialog.
 */
package br.com.mibevel.utils.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.helper.LifeCycleActivity
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

/**
 * Every screen's base: in a theme with mibevelToolbar (AppTheme), setContentView puts the layout
 * under a toolbar in the store theme's navigation bar colours, set as the action bar; the screen
 * gets the loading dialog, the error dialog and toasts.
 */
open class MibevelBaseActivity : LifeCycleActivity(), LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {

    /**
     * The JvmName stops this getter from clashing at the JVM level with the open getContext()
     * below.
     */
    val context: Context
        @JvmName("contextProperty") get() = getContext()

    open fun getContext(): Context = this

    val mibevelTheme: MibevelTheme
        get() = StoreTheme.getInstance().mibevelTheme

    /**
     * Set by setContentView when the theme has a toolbar; otherwise the toolbar getter fills it on
     * first access.
     */
    private var mToolbar: Toolbar? = null

    /**
     * A screen without a toolbar gets one that is never shown.
     */
    val toolbar: Toolbar
        get() = mToolbar ?: Toolbar(this).also { mToolbar = it }

    /**
     * Remembered so that a value set before setContentView is applied once the action bar exists;
     * set afterwards, it updates the action bar at once. The JvmName keeps the setter apart from
     * setDisplayHomeAsUpEnabled below.
     */
    var displayHomeAsUpEnabled: Boolean = false
        @JvmName("displayHomeAsUpEnabledProperty") set(value) {
            field = value
            supportActionBar?.setDisplayHomeAsUpEnabled(value)
        }

    /**
     * There is at most one at a time, because showLoadingDialog builds a new one only while this
     * is null.
     */
    private var loadingDialog: LoadingDialog? = null

    fun setDisplayHomeAsUpEnabled(enabled: Boolean) {
        displayHomeAsUpEnabled = enabled
    }

    override fun setContentView(layoutResID: Int) {
        // Reads the boolean from the activity's theme, defaulting to false; the value is copied
        // out before the TypedArray is recycled.
        val attributes = obtainStyledAttributes(intArrayOf(R.attr.mibevelToolbar))
        val hasToolbar = attributes.getBoolean(0, false)
        attributes.recycle()
        if (!hasToolbar) {
            super.setContentView(layoutResID)
            return
        }

        // The base layout holds the toolbar and a container, and the screen's own layout is
        // inflated into that container.
        super.setContentView(R.layout.activity_mibevel_base)
        layoutInflater.inflate(layoutResID, findViewById<ViewGroup>(R.id.mibevel_base_content), true)

        val toolbar = findViewById<Toolbar>(R.id.mibevel_base_toolbar)
        mToolbar = toolbar
        toolbar.setBackgroundColor(mibevelTheme.navigationBarColor.formattedColor)
        toolbar.setTitleTextColor(mibevelTheme.navigationBarItensColor.formattedColor)
        // The overflow icon and the back arrow are mutated before tinting, so the navigation-item
        // colour does not spread to other users of the same drawable.
        toolbar.overflowIcon = tintNavigationIcon(toolbar.overflowIcon)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeAsUpIndicator(tintNavigationIcon(ContextCompat.getDrawable(this, androidx.appcompat.R.drawable.abc_ic_ab_back_material)))
        // Applies the value stored earlier through displayHomeAsUpEnabled, because
        // supportActionBar was null until setSupportActionBar.
        supportActionBar?.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Dismissed before the destroy goes on, so the dialog does not outlive the activity's
        // window.
        dismissLoadingDialog()
        super.onDestroy()
    }

    fun tintNavigationIcon(drawable: Drawable?): Drawable? = UIColor.tintNavigation(drawable)

    fun tintNavigationIcon(item: MenuItem) {
        item.icon = tintNavigationIcon(item.icon)
    }

    /**
     * This is the extension form for menu items; its JVM signature would equal
     * tintNavigationIcon(MenuItem), so it needs a different name.
     */
    @JvmName("tintMenuItemIcon")
    fun MenuItem.tintNavigationIcon() = tintNavigationIcon(this)

    override fun showLoadingDialog() {
        // No dialog is opened once the activity is finishing.
        if (loadingDialog == null && !isFinishing) {
            loadingDialog = LoadingDialog(this).apply { show() }
        }
    }

    override fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun showError(error: MibevelError) {
        // An error that arrives while the screen is closing shows nothing.
        if (!isFinishing) {
            MibevelDialog.forError(this, error).show()
        }
    }

    override fun showToast(error: MibevelError) {
        Toast.makeText(this, MibevelDialog.getErrorMessage(this, error), Toast.LENGTH_LONG).show()
    }

    override fun showToast(messages: List<MibevelError>) {
        // Several errors are joined into one toast, one message per line; an empty list shows
        // nothing.
        if (messages.isNotEmpty()) {
            Toast.makeText(this, messages.joinToString("\n") { MibevelDialog.getErrorMessage(this, it) }, Toast.LENGTH_LONG).show()
        }
    }
}
