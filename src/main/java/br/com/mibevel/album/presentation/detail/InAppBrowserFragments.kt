package br.com.mibevel.album.presentation.detail

import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.browser.presentation.browser.InAppBrowserFragment
import br.com.mibevel.provider.model.Html

/**
 * An HTML page of an album, shown by the in-app browser.
 */
fun toInAppBrowserFragment(photo: AlbumPhoto): InAppBrowserFragment =
    InAppBrowserFragment.newInstance(Html(photo.html.orEmpty()))
