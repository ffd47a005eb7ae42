package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * The store's navigation menu: sections of items, each with an optional icon URL.
 */
class CustomMenu {
    @SerializedName("Sections")
    val sections: List<Section> = listOf()

    class Section {
        @SerializedName("Icon")
        val icon: String? = null

        @SerializedName("Items")
        val items: List<Item> = listOf()
    }

    class Item {
        @SerializedName("Icon")
        val icon: String? = null
    }
}
