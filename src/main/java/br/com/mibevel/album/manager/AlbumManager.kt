/*
 * Defines album list fetches by type and detail fetches by id, each reporting through an optional
 * ServiceObserver. getInstance returns the shared AlbumRepository.
 */
package br.com.mibevel.album.manager

import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumResult
import br.com.mibevel.provider.utils.ServiceObserver

interface AlbumManager {
    fun getAlbumList(type: Int, page: Int = 0, callback: ServiceObserver<AlbumResult>? = null)
    fun getAlbumDetail(id: Int, page: Int = 0, callback: ServiceObserver<AlbumItem>?)

    companion object {
        fun getInstance(): AlbumManager = AlbumRepository.getInstance()
    }
}
