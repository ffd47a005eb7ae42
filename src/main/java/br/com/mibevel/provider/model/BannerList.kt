package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class BannerList {
    @SerializedName("Title")
    var title: String? = null

    @SerializedName("Banners")
    var banners: List<Banner> = listOf()
}
