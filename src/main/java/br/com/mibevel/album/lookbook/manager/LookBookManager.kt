/*
 * Exposes look book albums through the album manager interface, backed by the single
 * LookBookRepository instance.
 */
package br.com.mibevel.album.lookbook.manager

import br.com.mibevel.album.manager.SimpleAlbumManager

/**
 * The look book albums (type 1).
 */
interface LookBookManager : SimpleAlbumManager {
    companion object {
        fun getInstance(): LookBookManager = LookBookRepository.getInstance()
    }
}
