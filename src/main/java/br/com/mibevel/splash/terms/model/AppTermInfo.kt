/*
 * Gson target for the access-terms JSON; absent keys leave fields null.
 */
package br.com.mibevel.splash.terms.model

import com.google.gson.annotations.SerializedName

data class AppTermInfo(
    @SerializedName("TermVersion")
    var version: String?,
    @SerializedName("HtmlString")
    var html: String?
)
