package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * An image given either as a full URL or as a tag whose "#width#" and "#height#" placeholders
 * take the wanted size.
 */
class Image {
    @SerializedName("ImageUrl")
    var ImageUrl: String? = null

    @SerializedName("ImageTag")
    var ImageTag: String? = null

    /**
     * The URL wins over the tag; null when neither is set.
     */
    fun getUrl(width: Int, height: Int): String? = when {
        !ImageUrl.isNullOrEmpty() -> ImageUrl
        !ImageTag.isNullOrEmpty() -> ImageTag!!
            .replace("#width#", width.toString())
            .replace("#height#", height.toString())
        else -> null
    }
}
