package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class BanksItem(
    @SerializedName("Code")
    val code: String? = null,
    @SerializedName("Name")
    val name: String? = null
)
