/*
 * Maps the JSON key Banks through Gson onto a nullable BanksItem list that defaults to null.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class BanksInfo(
    @SerializedName("Banks")
    val banks: List<BanksItem>? = null
)
