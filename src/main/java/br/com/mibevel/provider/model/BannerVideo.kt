package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class BannerVideo {
    @SerializedName("Url")
    var url: String = ""
}
