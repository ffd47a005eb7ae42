/*
 * Shows the access terms HTML in a WebView and decides where the confirm button leads, based on
 * boolean extras in the launching Intent. On creation the presenter is told to init, and it
 * answers through setOptInText with the markup; reloadApp and exit are further callbacks the
 * presenter can use.
 */
package br.com.mibevel.splash.terms.presentation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import br.com.mibevel.base.R
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.splash.permission.presentation.PermissionActivity
import br.com.mibevel.utils.ui.MibevelBaseActivity

class AccessTermsActivity : MibevelBaseActivity(), AccessTermsContract.View {

    /**
     * Built when the activity is constructed, with this activity as its view; being a var, another
     * presenter can be assigned.
     */
    var presenter: AccessTermsContract.Presenter =
        AccessTermsPresenter(this)

    private val accessTermsView by lazy { findViewById<View>(R.id.wv_access_terms) as WebView }
    private val accessTermsButton by lazy { findViewById<View>(R.id.btn_confirm_access_terms) }

    companion object {
        const val TYPE_SCREEN_CONFIGURATION = "TYPE_SCREEN_CONFIGURATION"
        const val TYPE_ACCESS_TERMS_SCREEN = "TYPE_ACCESS_TERMS_SCREEN"

        const val CHECKOUT_SCREEN = "checkout"


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_terms)
        setTitle(R.string.mibevel_title_access_terms)
        val checkout = intent.getBooleanExtra(CHECKOUT_SCREEN, false)
        val accessTermsScreen = intent.getBooleanExtra(TYPE_ACCESS_TERMS_SCREEN, false)

        accessTermsButton.setOnClickListener {
            // Checkout takes precedence, so when both extras are true the screen just closes; when
            // neither is set, the click does nothing.
            when {
                checkout -> finish()
                accessTermsScreen -> {
                    val i = Intent(this, PermissionActivity::class.java)
                    i.putExtra(TYPE_ACCESS_TERMS_SCREEN, true)
                    startActivity(i)
                }
            }
        }

        presenter.init()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun setOptInText(optIn: String) {
        // The markup is loaded as UTF-8 HTML with empty base and history URLs.
        accessTermsView.loadDataWithBaseURL("", optIn, "text/html", "UTF-8", "")
    }

    override fun reloadApp() {
        // Redirects to the splash screen module, passing along this screen's launching Intent.
        RedirectController.redirect(context, ModuleName.SPLASH_SCREEN, intent)

    }

    override fun exit() = finish()

}
