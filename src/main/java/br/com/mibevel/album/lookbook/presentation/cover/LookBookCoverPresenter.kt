/*
 * Loads the first page of lookbook albums for the cover screen. A loading dialog stays up until
 * the request succeeds or fails, and the albums reach the view only on success.
 */
package br.com.mibevel.album.lookbook.presentation.cover

import br.com.mibevel.album.lookbook.manager.LookBookManager
import br.com.mibevel.album.model.AlbumResult
import br.com.mibevel.provider.utils.ServiceObserver

class LookBookCoverPresenter(private val view: LookBookCoverContract.View)
    : LookBookCoverContract.Presenter {

    override fun init() {
        view.showLoadingDialog()

        lookBookManager.getAlbumList(0, ServiceObserver.create<AlbumResult>(
                { result ->
                    view.hideLoadingDialog()
                    view.setAlbumList(result.albums)
                },
                { view.hideLoadingDialog() }))
    }

    /**
     * Looked up through LookBookManager.getInstance on each access, not kept in a field.
     */
    private val lookBookManager: LookBookManager
        get() = LookBookManager.getInstance()
}
