/*
 * Splits the access-terms screen into a view, which shows the opt-in text and can reload the app
 * or exit, and the presenter that drives it.
 */
package br.com.mibevel.splash.terms.presentation

interface AccessTermsContract {

    interface View {
        fun setOptInText(optIn: String)
        fun reloadApp()
        fun exit()
    }

    interface Presenter {
        fun init()
        fun setAccessTerms(accept: Boolean)
        fun implementOptInText()
    }
}
