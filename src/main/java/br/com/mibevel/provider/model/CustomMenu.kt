package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * The store's navigation menu: sections of items, each with a title and an optional icon URL; an
 * item leads where its redirect says.
 */
class CustomMenu {
    @SerializedName("Sections")
    val sections: List<Section> = listOf()

    class Section {
        @SerializedName("Title")
        val title: String? = null

        @SerializedName("Icon")
        val icon: String? = null

        @SerializedName("Items")
        val items: List<Item> = listOf()
    }

    class Item {
        @SerializedName("Title")
        val title: String? = null

        @SerializedName("Icon")
        val icon: String? = null

        @SerializedName("Redirect")
        val redirect: Redirect? = null
    }
}
