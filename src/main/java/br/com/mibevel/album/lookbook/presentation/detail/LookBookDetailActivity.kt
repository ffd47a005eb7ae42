/*
 * Lookbook version of the album detail screen. It installs its own presenter and supplies the
 * share title, icon and text, while hasShareButton returns false.
 */
package br.com.mibevel.album.lookbook.presentation.detail

import br.com.mibevel.album.lookbook.R
import br.com.mibevel.album.presentation.detail.AlbumBaseDetailActivity

class LookBookDetailActivity : AlbumBaseDetailActivity() {

    /**
     * Runs during construction, before any lifecycle callback.
     */
    init{
        presenter = LookBookDetailPresenter(this)
    }

    override fun shareButtonTitle(): String = getString(R.string.label_share)

    override fun shareButtonIcon(): Int = R.drawable.ic_look_book_share

    override fun shareText(): String = getString(R.string.look_book_share_content)


    override fun hasShareButton(): Boolean = false

    companion object {
        const val EXTRA_ALBUM_ITEM = "ExtraAlbumItem"
    }
}
