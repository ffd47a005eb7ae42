package br.com.mibevel.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Each client's favourites (products by real id, in the order marked) and shopping lists (items by
 * product and sku with their quantity), by e-mail (data/favorites.json). Names, images and prices
 * come from the catalogue on each answer.
 */
class FavoriteState(data: JsonObject, val account: AccountState, val catalogue: ProductState) {
    val favorites: MutableMap<String, MutableList<String>> = data.getAsJsonObject("favorites").entrySet()
        .associateTo(mutableMapOf()) { (email, ids) -> email to ids.asJsonArray.map { it.asString }.toMutableList() }
    val shoppingLists: MutableMap<String, MutableList<JsonObject>> = data.getAsJsonObject("shoppingLists").entrySet()
        .associateTo(mutableMapOf()) { (email, lists) -> email to lists.asJsonArray.map { it.asJsonObject }.toMutableList() }

    fun favoritesOf(email: String) = favorites.getOrPut(email.lowercase()) { mutableListOf() }

    fun listsOf(email: String) = shoppingLists.getOrPut(email.lowercase()) { mutableListOf() }

    /** A list as the app reads it: each item with the catalogue's name, image and price. */
    fun show(list: JsonObject): JsonObject = list.deepCopy().apply {
        getAsJsonArray("Products").forEach { item ->
            val (product, sku) = catalogue.sku(item.asJsonObject.str("SkuId"))!!
            item.asJsonObject.addProperty("Name", product.str("Name"))
            item.asJsonObject.addProperty("Image", sku.getAsJsonArray("Images").firstOrNull()?.asJsonObject?.str("ImageUrl"))
            item.asJsonObject.addProperty("Price", sku.getAsJsonArray("Sellers")[0].asJsonObject["Price"].asString)
        }
    }
}

fun favoriteRoutes(server: BackendServer, state: FavoriteState) = with(server) {
    val success = JsonObject().apply { addProperty("Success", true) }

    fun email(request: BackendServer.Request) = state.account.clientByToken(body(request).str("Token"))?.get("Email")?.asString

    on("POST", "/favorite/list") { request ->
        val email = email(request) ?: return@on error(400, "Entre na sua conta para ver seus favoritos.")
        val ids = state.favoritesOf(email)
        val size = body(request)["Size"]?.asInt ?: 10
        val offset = body(request)["Offset"]?.asInt ?: 0
        json(JsonObject().apply {
            add("Products", JsonArray().apply {
                ids.drop(offset).take(size).forEach { id -> add(state.catalogue.show(state.catalogue.products.first { it.str("RealId") == id })) }
            })
            addProperty("Total", ids.size)
        })
    }

    on("POST", "/favorite/add") { request ->
        val email = email(request) ?: return@on error(400, "Entre na sua conta para guardar seus favoritos.")
        val id = body(request).str("ProductId")
        if (state.catalogue.products.none { it.str("RealId") == id }) return@on error(404, "Produto não encontrado.")
        state.favoritesOf(email).apply { if (id !in this) add(id!!) }
        json(success)
    }

    on("POST", "/favorite/remove") { request ->
        val email = email(request) ?: return@on error(400, "Entre na sua conta para alterar seus favoritos.")
        if (!state.favoritesOf(email).remove(body(request).str("ProductId"))) return@on error(404, "Este produto não está nos seus favoritos.")
        json(success)
    }

    on("POST", "/shoppinglist/list") { request ->
        val email = email(request) ?: return@on error(400, "Entre na sua conta para ver suas listas de compras.")
        json(JsonArray().apply { state.listsOf(email).forEach { add(state.show(it)) } })
    }

    // The product as the app sends it: a Product (its first sku, with the quantity chosen) or a
    // ProductInCart (its sku, one unit).
    on("POST", "/shoppinglist/{id}/products") { request ->
        val email = email(request) ?: return@on error(400, "Entre na sua conta para usar suas listas de compras.")
        val list = state.listsOf(email).firstOrNull { it.str("Id") == request.params["id"] } ?: return@on error(404, "Lista não encontrada.")
        val sent = body(request).getAsJsonObject("Product") ?: JsonObject()
        val product = state.catalogue.products.firstOrNull { it.str("Id") == (sent.str("ProductKey") ?: sent.str("Id")) }
            ?: return@on error(404, "Produto não encontrado.")
        val skuId = sent.str("SkuId") ?: state.catalogue.skus(product).first().str("Id")
        if (state.catalogue.skus(product).none { it.str("Id") == skuId }) return@on error(404, "Produto não encontrado.")
        val quantity = sent["Quantity"]?.asInt?.takeIf { it > 0 } ?: 1
        val items = list.getAsJsonArray("Products")
        val item = items.map { it.asJsonObject }.firstOrNull { it.str("SkuId") == skuId }
        if (item != null) item.addProperty("Quantity", item["Quantity"].asInt + quantity)
        else items.add(JsonObject().apply {
            addProperty("ProductKey", product.str("Id"))
            addProperty("SkuId", skuId)
            addProperty("Quantity", quantity)
        })
        json(state.show(list))
    }
}
