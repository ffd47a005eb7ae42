/*
 * Gson model for one blog news item; SerializedName maps the capitalized JSON keys, and every
 * field may be null.
 */
package br.com.mibevel.store.lojaspompeia.blog.model.dto

import com.google.gson.annotations.SerializedName

data class DTOBlogNews(
    @SerializedName("DateGMT")
    val date: String?,
    @SerializedName("Title")
    val title: String?,
    @SerializedName("Author")
    val author: String?,
    @SerializedName("Link")
    val linkUrl: String?,
    @SerializedName("UrlImage")
    val imageUrl: String?
)
