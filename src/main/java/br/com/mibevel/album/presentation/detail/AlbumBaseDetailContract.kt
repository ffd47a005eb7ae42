/*
 * Splits an album detail screen from its presenter: the presenter starts from an album id or a
 * saved Bundle, pages on and looks up products; the view receives photo pages with the album's
 * total, errors and product dialogs.
 */
package br.com.mibevel.album.presentation.detail

import android.os.Bundle
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.provider.model.Product
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface AlbumBaseDetailContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun onInitError()
        fun addPhotoList(photos: List<AlbumPhoto>, total: Int)
        fun notifyPhotoUpdate()
        fun showProductDialog(product: Product)
    }

    interface Presenter {
        fun init(albumId: Int)
        fun init(state: Bundle)
        fun saveState(state: Bundle)
        fun loadMore()
        fun searchProductById(id: String)
    }
}
