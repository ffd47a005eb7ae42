/*
 * Pairs the look book cover screen, which takes the album list and a loading dialog, with a
 * presenter started by init.
 */
package br.com.mibevel.album.lookbook.presentation.cover

import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface LookBookCoverContract {
    interface View : LoadingDialogInterface {
        fun setAlbumList(items: List<AlbumItem>)
    }

    interface Presenter {
        fun init()
    }
}
