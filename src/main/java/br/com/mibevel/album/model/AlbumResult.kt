/*
 * Holds the albums Gson reads from the Albums key.
 */
package br.com.mibevel.album.model

import com.google.gson.annotations.SerializedName

class AlbumResult {
    @SerializedName("Albums")
    var albums: List<AlbumItem> = emptyList()
}
