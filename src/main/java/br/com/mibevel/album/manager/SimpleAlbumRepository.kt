/*
 * Adapts AlbumManager to SimpleAlbumManager. List requests add the subclass's getType value, while
 * detail requests pass straight through by id.
 */
package br.com.mibevel.album.manager

import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumResult
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * Defaults to AlbumManager.getInstance, resolved when each subclass instance is built.
 */
abstract class SimpleAlbumRepository(
        private val manager: AlbumManager = AlbumManager.getInstance()
): SimpleAlbumManager {
    override fun getAlbumList(page: Int, callback: ServiceObserver<AlbumResult>?)
            = manager.getAlbumList(getType(), page, callback)

    override fun getAlbumDetail(id: Int, page: Int, callback: ServiceObserver<AlbumItem>?)
            = manager.getAlbumDetail(id, page, callback)

    abstract fun getType(): Int
}
