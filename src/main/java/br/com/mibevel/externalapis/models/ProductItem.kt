/*
 * Holds one product's data for the external APIs. Gson maps the item_id, item_name, item_brand and
 * item_category JSON keys onto the first four fields, and @Parcelize lets instances travel inside
 * Android bundles and intents.
 */
package br.com.mibevel.externalapis.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ProductItem(

    @SerializedName("item_id")
    val id: String,

    @SerializedName("item_name")
    val name: String,

    @SerializedName("item_brand")
    val brand: String,

    @SerializedName("item_category")
    val category: String,

    val affiliation: String,

    val price: Float?,

    val quantity: Int?
) : Parcelable {

    /**
     * Each secondary constructor fills the fields it omits with an empty string, or with null for
     * price and quantity. For example, ProductItem("42", "Cola") gives an empty brand, category
     * and affiliation, and a null price and quantity.
     */
    constructor(id: String, name: String) : this(id, name, "", "", "", null, null)
    constructor(id: String, name: String, brand: String, category: String) : this(id, name, brand, category, "", null, null)
    constructor(id: String, name: String, brand: String, price: Float, quantity: Int) : this(id, name, brand, "", "", price, quantity)
    constructor(name: String) : this("", name, "", "", "", null, null)
    constructor(id: String, name: String, brand: String, category: String, affiliation: String, price: Float) : this(id, name, brand, category, affiliation, price, null)
    constructor(id: String, name: String, brand: String, category: String, price: Float, quantity: Int) : this(id, name, brand, category, "", price, quantity)

}
