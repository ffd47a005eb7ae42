package br.com.mibevel.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.Normalizer

/**
 * The catalogue (data/product.json): products with their skus and sellers, the searches made with
 * their counts, the stores' stock per sku, the price tiers and gifts per sku, the e-mails waiting
 * for a product and the freight rules by postal code range.
 */
class ProductState(data: JsonObject) {
    val products: List<JsonObject> = data.getAsJsonArray("products").map { it.asJsonObject }
    val searches: MutableMap<String, Int> = data.getAsJsonObject("searches").entrySet().associateTo(mutableMapOf()) { it.key to it.value.asInt }
    val warehouses: List<JsonObject> = data.getAsJsonArray("warehouses").map { it.asJsonObject }
    val stock: JsonObject = data.getAsJsonObject("stock")
    val pricesFixed: JsonObject = data.getAsJsonObject("pricesFixed")
    val gifts: JsonObject = data.getAsJsonObject("gifts")
    val freight: List<JsonObject> = data.getAsJsonArray("freight").map { it.asJsonObject }
    val notifyMe = mutableListOf<Pair<String, String>>()

    fun skus(product: JsonObject): List<JsonObject> = product.getAsJsonArray("Skus").map { it.asJsonObject }

    fun sku(id: String?): Pair<JsonObject, JsonObject>? =
        products.firstNotNullOfOrNull { product -> skus(product).firstOrNull { it.str("Id") == id }?.let { product to it } }

    /** The product as the app reads it: available when a seller of a sku has stock. */
    fun show(product: JsonObject): JsonObject = product.deepCopy().apply {
        addProperty("Availability", skus(product).any { sku -> sku.getAsJsonArray("Sellers").any { it.asJsonObject["Quantity"].asInt > 0 } })
    }

    fun price(product: JsonObject): Float = skus(product).first().getAsJsonArray("Sellers")[0].asJsonObject["Price"].asFloat
}

/** Lower case without accents, for matching what is typed. */
fun plain(text: String): String = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase().trim()

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

fun searchRoutes(server: BackendServer, state: ProductState) = with(server) {
    // Criteria as SearchCriteria: a barcode, a product, a brand, a category path ("a/b?map=c,c")
    // and words, paged by Offset and Size; OrderBy 1 cheapest first, 2 dearest first, 3 by name.
    on("POST", "/Search") { request ->
        val criteria = request.json?.asJsonObject ?: JsonObject()
        val query = criteria.str("Query")?.let { plain(it) }.orEmpty()
        val words = query.split(Regex("\\s+")).filter { it.isNotEmpty() }
        val autoComplete = criteria["AutoComplete"]?.asBoolean ?: false
        var found = state.products.filter { product ->
            val categories = product.getAsJsonArray("Categories").map { plain(it.asString) }
            val text = plain(product.str("Name") + " " + product.str("Brand") + " " + categories.joinToString(" "))
            (criteria.str("Ean") == null || state.skus(product).any { it.str("EAN") == criteria.str("Ean") }) &&
                (criteria.str("ProductId") == null || product.str("Id") == criteria.str("ProductId")) &&
                (criteria.str("BrandId") == null || product.str("BrandId") == criteria.str("BrandId")) &&
                (criteria.str("ApiQuery") == null || categories.any { it.startsWith(plain(criteria.str("ApiQuery")!!.substringBefore("?"))) }) &&
                words.all { text.contains(it) }
        }
        found = when (criteria.str("OrderBy")) {
            "1" -> found.sortedBy { state.price(it) }
            "2" -> found.sortedByDescending { state.price(it) }
            "3" -> found.sortedBy { it.str("Name") }
            else -> found
        }
        val term = criteria.str("Query")?.lowercase()?.trim().orEmpty()
        if (!autoComplete && term.isNotEmpty() && found.isNotEmpty()) state.searches[term] = (state.searches[term] ?: 0) + 1
        val size = criteria["Size"]?.asInt?.takeIf { it > 0 } ?: 10
        val offset = criteria["Offset"]?.asInt ?: 0
        json(JsonObject().apply {
            add("Products", JsonArray().apply { found.drop(offset).take(size).forEach { add(state.show(it)) } })
            addProperty("Total", found.size)
            // Typing something the catalogue lacks suggests its words that begin alike.
            if (autoComplete && found.isEmpty() && query.length >= 3) add("Terms", JsonArray().apply {
                state.products.flatMap { plain(it.str("Name")!!).split(" ") + it.getAsJsonArray("Categories").map { c -> plain(c.asString).substringAfterLast("/") } }
                    .filter { it.startsWith(query.take(3)) }.distinct().forEach { add(it) }
            })
        })
    }

    on("GET", "/Search/popular") { json(state.searches.entries.sortedByDescending { it.value }.take(5).map { it.key }) }

    on("GET", "/Search/topsearches") {
        json(JsonObject().apply {
            add("searches", JsonArray().apply {
                state.searches.entries.sortedByDescending { it.value }.forEach { add(JsonObject().apply { addProperty("term", it.key); addProperty("count", it.value) }) }
            })
        })
    }

    // The products holding any of the skus, with all their skus (and current stock).
    on("POST", "/Search/Skus") { request ->
        val ids = request.json?.asJsonArray?.map { it.asString }.orEmpty()
        val found = state.products.filter { product -> state.skus(product).any { it.str("Id") in ids } }
        json(JsonObject().apply {
            add("Products", JsonArray().apply { found.forEach { add(state.show(it)) } })
            addProperty("Total", found.size)
        })
    }

    on("POST", "/Search/Skus/byrelationcode") { request ->
        val code = request.json?.asJsonObject?.str("Id")
        json(state.products.flatMap { state.skus(it) }.filter { sku ->
            sku.getAsJsonArray("ReferenceId")?.any { it.asJsonObject.str("Value") == code } == true
        })
    }

    on("GET", "/Search/Skus/{id}/stock") { request ->
        val id = request.params.getValue("id")
        state.sku(id) ?: return@on error(404, "Produto não encontrado.")
        val stock = state.stock.getAsJsonObject(id) ?: JsonObject()
        json(JsonObject().apply {
            add("balance", JsonArray().apply {
                state.warehouses.filter { stock.has(it.str("warehouseId")) }.forEach { warehouse ->
                    add(warehouse.deepCopy().apply {
                        addProperty("totalQuantity", stock[warehouse.str("warehouseId")].asInt)
                        addProperty("reservedQuantity", 0)
                    })
                }
            })
            addProperty("skuId", id)
        })
    }

    on("GET", "/Search/Skus/{id}/pricesfixed") { request -> json(state.pricesFixed.getAsJsonArray(request.params.getValue("id")) ?: JsonArray()) }

    on("POST", "/Search/gifts") { request ->
        val body = request.json?.asJsonObject
        json(state.gifts.getAsJsonArray(body?.str("Id")).takeIf { (body?.get("Quantity")?.asInt ?: 0) > 0 } ?: JsonArray())
    }

    on("POST", "/Search/notifyme") { request ->
        val body = request.json?.asJsonObject
        val email = body?.str("Email").orEmpty()
        val product = state.products.firstOrNull { it.str("Id") == body?.str("ProductId") }
        when {
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> error(400, "E-mail inválido.")
            product == null -> error(404, "Produto não encontrado.")
            else -> {
                state.notifyMe += email to product.str("Id")!!
                json(JsonObject())
            }
        }
    }
}
