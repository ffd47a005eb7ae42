package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * A row of the search suggestions; type tells the kind of row (2 header, 3 top search).
 */
class SearchAutoComplete {
    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Type")
    var type: Int = 0
}
