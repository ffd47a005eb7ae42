package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Where a banner, menu item or button leads; RedirectEvaluator maps type to a module.
 */
class Redirect() {
    @SerializedName("Type")
    var type: Int = 0

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("ContentUrl")
    var contentUrl: String? = null

    constructor(type: Int) : this() {
        this.type = type
    }
}
