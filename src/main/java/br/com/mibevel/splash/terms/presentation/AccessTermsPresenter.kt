/*
 * Feeds the access terms text to the view and records acceptance, both read from the accessTerms
 * JSON in StoreConfig and parsed with Gson. init only loads the text; setAccessTerms shows a
 * loading dialog, then either dismisses it on refusal or saves the terms version and asks the view
 * to reload the app.
 */
package br.com.mibevel.splash.terms.presentation

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.splash.terms.model.AppTermInfo
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import com.google.gson.Gson

class AccessTermsPresenter(private val view: AccessTermsContract.View) : AccessTermsContract.Presenter {

    override fun init() {
        implementOptInText()
    }

    override fun setAccessTerms(accept: Boolean) {
        (view as LoadingDialogInterface).showLoadingDialog()

        if (!accept) {
            view.dismissLoadingDialog()
            return
        }

        val appTermInfo: AppTermInfo? = StoreConfig.getJson(ConfigurationEnum.accessTerms)?.let {
            Gson().fromJson(it, AppTermInfo::class.java)
        }
        // Falls back to "1.0.0" when no JSON is stored or it carries no version.
        val versionSaved: String = appTermInfo?.version ?: "1.0.0"
        AccessTermsManager.saveAccessTermsSavedVersion(versionSaved)
        view.reloadApp()
    }

    override fun implementOptInText() {
        val appTermInfo: AppTermInfo? = StoreConfig.getJson(ConfigurationEnum.accessTerms)?.let {
            Gson().fromJson(it, AppTermInfo::class.java)
        }
        val htmlTerm = appTermInfo?.html!!
        // Empty markup leaves the WebView unchanged.
        if (htmlTerm.isNotEmpty()) {
            view.setOptInText(htmlTerm)
        }
    }
}
