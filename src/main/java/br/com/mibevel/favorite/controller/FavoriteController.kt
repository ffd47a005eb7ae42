/*
 * Builds the intent that opens FavoriteActivity for a redirect; the param is ignored and the
 * intent carries no extras.
 */
package br.com.mibevel.favorite.controller

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import br.com.mibevel.favorite.presentation.FavoriteActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

@Keep
class FavoriteController : RedirectSimpleController() {

    override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, FavoriteActivity::class.java)
}
