package br.com.mibevel.pdfview

import android.content.Context
import android.content.Intent

import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

class PDFViewController : RedirectSimpleController() {

    companion object {
        const val EXTRAS_URL = "url"
    }

    /**
     * A String param, or a Redirect's content URL, opens PDFViewActivity with it under EXTRAS_URL;
     * anything else yields an empty Intent with no target.
     */
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        val url = if (param is Redirect) param.contentUrl else param
        return if (url is String) {
            val intent = Intent(context, PDFViewActivity::class.java)

            intent.putExtra(EXTRAS_URL, url)

            intent
        } else {
            Intent()
        }
    }
}
