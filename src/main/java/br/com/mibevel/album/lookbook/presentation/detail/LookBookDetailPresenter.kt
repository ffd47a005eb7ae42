/*
 * Holds the album id, the next page to ask for, the expected total, the photos so far and a
 * loading flag. init starts it and loadMore pages on, and each page with photos is appended and
 * passed to the view with the latest total. saveState writes these fields to a Bundle, with the
 * photos as JSON, so init(state) can show them again without a request.
 */
package br.com.mibevel.album.lookbook.presentation.detail

import android.os.Bundle
import br.com.mibevel.album.lookbook.manager.LookBookManager
import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.album.presentation.detail.AlbumBaseDetailContract
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchService
import com.google.gson.Gson

/**
 * Loads a look book album page by page (pages counted from 0) until it holds all of its photos.
 */
class LookBookDetailPresenter(private val view: AlbumBaseDetailContract.View) : AlbumBaseDetailContract.Presenter {

    private var albumId = 0
    private var page = 0
    private var total = 0
    private val photos = mutableListOf<AlbumPhoto>()
    private var loading = false

    override fun init(albumId: Int) {
        this.albumId = albumId
        load()
    }

    override fun init(state: Bundle) {
        albumId = state.getInt(KEY_ID)
        page = state.getInt(KEY_PAGE)
        total = state.getInt(KEY_TOTAL)
        // A missing key gives a null string, which Gson turns into null, so orEmpty leaves photos
        // empty.
        photos += Gson().fromJson(state.getString(KEY_PHOTOS), Array<AlbumPhoto>::class.java).orEmpty()
        // With nothing restored, loading resumes from the saved page; otherwise a copy of the held
        // photos goes to the view with no request.
        if (photos.isEmpty()) load() else view.addPhotoList(photos.toList(), total)
    }

    override fun saveState(state: Bundle) {
        state.putInt(KEY_ID, albumId)
        state.putInt(KEY_PAGE, page)
        state.putInt(KEY_TOTAL, total)
        state.putString(KEY_PHOTOS, Gson().toJson(photos))
    }

    override fun loadMore() {
        // Example: with total 30 and 20 photos held, a call loads the next page; with 30 held, or
        // while a request runs, it does nothing.
        if (!loading && photos.size < total) load()
    }

    private fun load() {
        loading = true
        LookBookManager.getInstance().getAlbumDetail(albumId, page, ServiceObserver.create<AlbumItem>({ album ->
            loading = false
            val list = album.photos.orEmpty()
            // An empty page sets total to the count held, so photos.size < total fails and
            // loadMore stops; with nothing held at all, the view gets an init error.
            if (list.isEmpty()) {
                // An album that ends early stops asking for more.
                total = photos.size
                if (photos.isEmpty()) view.onInitError()
            } else {
                page++
                photos += list
                total = album.total
                view.addPhotoList(list, total)
            }
        }, { error ->
            loading = false
            // Before any photo arrives, an error means the screen cannot open; after that, the
            // shown photos stay and the error is reported. page is not advanced, so the next
            // loadMore retries the same page.
            if (photos.isEmpty()) view.onInitError() else view.showError(error)
        }))
    }

    override fun searchProductById(id: String) {
        val criteria = SearchCriteria().apply { productId = id }
        SearchService.getInstance().search(criteria, object : ServiceObserver<SearchResult>(SearchResult::class.java) {
            override fun onSuccess(result: SearchResult) {
                view.dismissLoadingDialog()
                result.products?.firstOrNull()?.let { view.showProductDialog(it) } ?: view.showError(MibevelError(-1))
            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    companion object {
        private const val KEY_ID = "LookBookAlbumId"
        private const val KEY_PAGE = "LookBookAlbumPage"
        private const val KEY_TOTAL = "LookBookAlbumTotal"
        private const val KEY_PHOTOS = "LookBookAlbumPhotos"
    }
}
