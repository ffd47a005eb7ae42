/*
 * A RedirectSimpleController that RedirectController registers for SEARCH; its Intent always
 * targets SearchActivity with no extras, whatever param is passed.
 */
package br.com.mibevel.search.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.base.search.presentation.search.SearchActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Opens the search.
 */
@Keep
class SearchController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?) = Intent(context, SearchActivity::class.java)
}
