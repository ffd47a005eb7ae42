package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * One banner of a BannerList: its image and where a click leads.
 */
class Banner {
    @SerializedName("ImageUrl")
    var imageUrl: String? = null

    @SerializedName("Redirect")
    var redirect: Redirect? = null
}
