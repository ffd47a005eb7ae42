/*
 * Builds the intent for the look book detail screen from a redirect, carrying the album as a JSON
 * extra keyed by LookBookDetailActivity.EXTRA_ALBUM_ITEM.
 */
package br.com.mibevel.album.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.album.lookbook.presentation.detail.LookBookDetailActivity
import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

/**
 * Opens the pages of the album whose id is the redirect's contentUrl, under the redirect's title.
 */
class AlbumBrowserController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent =
        Intent(context, LookBookDetailActivity::class.java).apply {
            // If param is not a Redirect or its contentUrl is not an integer, such as "abc", the
            // screen still opens, but with no album extra at all.
            val id = (param as? Redirect)?.contentUrl?.toIntOrNull() ?: return@apply
            putJsonExtra(LookBookDetailActivity.EXTRA_ALBUM_ITEM, AlbumItem().also {
                it.id = id
                it.name = param.title
            })
        }
}
