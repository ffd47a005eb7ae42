/*
 * A redirect to the brand list opens BrandListActivity; the param is ignored, so every such
 * redirect shows the same full list.
 */
package br.com.mibevel.brandspage.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.brandspage.presentation.brandlist.BrandListActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

class BrandListController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent =
        Intent(context, BrandListActivity::class.java)
}
