/*
 * Opens the look book cover screen for a redirect; it reads nothing from param and adds no extras.
 */
package br.com.mibevel.album.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.album.lookbook.presentation.cover.LookBookCoverActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

class LookBookController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent =
        Intent(context, LookBookCoverActivity::class.java)
}
