package br.com.mibevel.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The carts, one per session key (the SessionKey header): their items as (sku, seller, quantity);
 * names, prices and totals come from the catalogue.
 */
class CartState(val catalogue: ProductState) {

    class Item(val skuId: String, val sellerId: String, var quantity: Int)

    val carts = mutableMapOf<String, MutableList<Item>>()

    fun items(request: BackendServer.Request) = carts.getOrPut(request.header("SessionKey").orEmpty()) { mutableListOf() }

    /** The cart as the app reads it (Cart). */
    fun show(request: BackendServer.Request): JsonObject {
        var total = 0f
        val items = JsonArray()
        items(request).forEach { item ->
            val (product, sku) = catalogue.sku(item.skuId)!!
            val price = seller(sku, item.sellerId)!!["Price"].asFloat
            total += price * item.quantity
            items.add(JsonObject().apply {
                addProperty("Id", product.str("Id"))
                addProperty("RealId", product.str("RealId"))
                addProperty("Name", product.str("Name"))
                addProperty("SkuId", item.skuId)
                addProperty("SkuName", sku.str("Name"))
                addProperty("SellerId", item.sellerId)
                addProperty("Quantity", item.quantity)
                addProperty("Price", price)
                add("Image", sku.getAsJsonArray("Images")[0])
            })
        }
        return JsonObject().apply {
            addProperty("Id", "carrinho-" + request.header("SessionKey").orEmpty())
            add("Items", items)
            addProperty("Total", total)
        }
    }

    fun seller(sku: JsonObject, id: String?): JsonObject? = sku.getAsJsonArray("Sellers").map { it.asJsonObject }.firstOrNull { it.str("Id") == id }
}

fun cartRoutes(server: BackendServer, state: CartState) = with(server) {
    on("GET", "/cart") { request -> json(state.show(request)) }

    // Adds each item's quantity (a negative one takes away) to the cart, within the seller's stock.
    on("POST", "/cart/items") { request ->
        val items = state.items(request)
        val added = request.json?.asJsonArray?.map { it.asJsonObject }.orEmpty()
        for (body in added) {
            val (product, sku) = state.catalogue.sku(body.str("SkuId")) ?: return@on error(404, "Produto não encontrado.")
            val seller = state.seller(sku, body.str("SellerId")) ?: return@on error(400, "Vendedor não encontrado.")
            val item = items.firstOrNull { it.skuId == sku.str("Id") && it.sellerId == seller.str("Id") }
            val quantity = (item?.quantity ?: 0) + body["Quantity"].asInt
            if (quantity > seller["Quantity"].asInt) return@on error(400, "Quantidade indisponível de ${product.str("Name")}.")
        }
        for (body in added) {
            val item = items.firstOrNull { it.skuId == body.str("SkuId") && it.sellerId == body.str("SellerId") }
                ?: CartState.Item(body.str("SkuId")!!, body.str("SellerId")!!, 0).also { items += it }
            item.quantity += body["Quantity"].asInt
        }
        items.removeAll { it.quantity <= 0 }
        json(state.show(request))
    }

    // A freight per rule whose postal code range holds the address's: its price grows with the items.
    on("POST", "/cart/freight/simulation") { request ->
        val body = request.json?.asJsonObject
        val postalCode = body?.getAsJsonObject("Address")?.str("PostalCode")?.filter { it.isDigit() }.orEmpty()
        if (postalCode.length != 8) return@on error(400, "CEP inválido.")
        val quantity = body?.getAsJsonArray("Products")?.sumOf { it.asJsonObject["Quantity"].asInt } ?: 0
        json(state.catalogue.freight.filter { postalCode in it.str("From")!!..it.str("To")!! && quantity > 0 }.map { rule ->
            JsonObject().apply {
                addProperty("Id", rule.str("Id"))
                addProperty("Description", rule.str("Description"))
                addProperty("Price", rule["Price"].asFloat + rule["PerItem"].asFloat * (quantity - 1))
                addProperty("ShippingEstimate", "${rule["Days"].asInt}bd")
            }
        })
    }
}
