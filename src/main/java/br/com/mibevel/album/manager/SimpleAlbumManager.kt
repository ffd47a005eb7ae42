/*
 * Mirrors AlbumManager without the type argument, leaving the implementation to choose the album
 * type for list requests.
 */
package br.com.mibevel.album.manager

import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumResult
import br.com.mibevel.provider.utils.ServiceObserver

interface SimpleAlbumManager {
    fun getAlbumList(page: Int = 0, callback: ServiceObserver<AlbumResult>? = null)
    fun getAlbumDetail(id: Int, page: Int = 0, callback: ServiceObserver<AlbumItem>?)
}
