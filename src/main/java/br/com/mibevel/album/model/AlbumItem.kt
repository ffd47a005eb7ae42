package br.com.mibevel.album.model

import com.google.gson.annotations.SerializedName

/**
 * An album: its cover in the list; in the detail, one page of its photos and how many it has in all.
 */
class AlbumItem {
    @SerializedName("Id")
    var id: Int = 0

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Cover")
    var cover: String? = null

    @SerializedName("Photos")
    var photos: List<AlbumPhoto>? = null

    @SerializedName("Total")
    var total: Int = 0
}
