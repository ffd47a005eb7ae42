/*
 * Turns a redirect into the blog screen: the base controller asks for an intent and gets one that
 * opens BlogListActivity.
 */
package br.com.mibevel.store.lojaspompeia.blog.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.store.lojaspompeia.blog.presentation.bloglist.BlogListActivity

/**
 * The store blog (POMPEIA_BLOG): its news, page by page.
 */
@Keep
class PompeiaBlogController : RedirectSimpleController() {
    /**
     * param is not read, so every redirect handled here opens the same list.
     */
    override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, BlogListActivity::class.java)
}
