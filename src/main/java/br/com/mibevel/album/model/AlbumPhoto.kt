package br.com.mibevel.album.model

import com.google.gson.annotations.SerializedName

/**
 * One page of an album: a photo (url) or an HTML page (html).
 */
class AlbumPhoto {
    @SerializedName("Url")
    var url: String? = null

    @SerializedName("Html")
    var html: String? = null
}
