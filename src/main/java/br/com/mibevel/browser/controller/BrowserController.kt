/*
 * Builds the intent that opens InAppBrowserActivity, passing either an Html parcelable or a Uri as
 * an extra that the activity reads back under the same keys.
 */
package br.com.mibevel.browser.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.provider.model.Html
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
open class BrowserController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, InAppBrowserActivity::class.java).apply {
            when (param) {
                is Html -> putExtra("ExtraHtml", param)
                else -> {
                    // A Redirect contributes its contentUrl and a String is parsed; any other
                    // type, null included, leaves the intent with no extra, so the activity
                    // finishes itself on start.
                    val url = when (param) {
                        is Uri -> param
                        is Redirect -> Uri.parse(param.contentUrl)
                        is String -> Uri.parse(param)
                        else -> return@apply
                    }
                    putExtra("ExtraUrl", url)
                }
            }
        }
    }
}
