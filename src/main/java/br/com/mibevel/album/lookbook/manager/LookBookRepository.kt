/*
 * Provides one shared lookbook repository that requests albums through SimpleAlbumRepository and
 * tags list requests with type 1.
 */
package br.com.mibevel.album.lookbook.manager

import br.com.mibevel.album.manager.SimpleAlbumRepository

class LookBookRepository : SimpleAlbumRepository(), LookBookManager{
    override fun getType(): Int = 1

    companion object {
        private val instance = LookBookRepository()

        fun getInstance(): LookBookRepository{
            return instance
        }
    }
}
