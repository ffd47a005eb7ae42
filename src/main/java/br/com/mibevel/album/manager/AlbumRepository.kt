/*
 * Fetches albums through Service.get, building each URL from the configured base URL. It forwards
 * every ServiceCallback success or error to the caller's ServiceObserver.
 */
package br.com.mibevel.album.manager

import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

class AlbumRepository : AlbumManager {

    override fun getAlbumList(type: Int, page: Int, callback: ServiceObserver<AlbumResult>?) {
        // With a null callback the request is still sent but its result is dropped. For example,
        // type 1 and page 0 request eventalbums?type=1&page=0 under the base URL.
        Service.get("$baseUrl/eventalbums?type=$type&page=$page", ServiceCallback.create<AlbumResult>(
                { callback?.onSuccess(it) },
                { callback?.onError(it) }))
    }

    override fun getAlbumDetail(id: Int, page: Int, callback: ServiceObserver<AlbumItem>?) {
        Service.get("$baseUrl/eventalbum/$id?page=$page", ServiceCallback.create<AlbumItem>(
                { callback?.onSuccess(it) },
                { callback?.onError(it) }))
    }

    /**
     * Read on every request, and throws if MibevelServiceConfig.url is null.
     */
    private val baseUrl: String
        get() = MibevelServiceConfig.url!!

    companion object {
        private val instance = AlbumRepository()
        fun getInstance(): AlbumRepository = instance
    }
}
