package br.com.mibevel.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/**
 * The carts, one per session (the SessionKey header), as the app's Cart model reads them: their
 * client and delivery address, and their items with names, prices and total from the catalogue.
 * The cart's own issue grows this state and its routes.
 */
class CartState(val catalogue: ProductState) {
    val carts = mutableMapOf<String, JsonObject>()

    fun cart(sessionKey: String?): JsonObject = carts.getOrPut(sessionKey.orEmpty()) {
        JsonObject().apply {
            addProperty("Id", UUID.randomUUID().toString())
            add("Items", JsonArray())
            addProperty("CanEditData", false)
        }
    }

    fun seller(sku: JsonObject, id: String?): JsonObject? = sku.getAsJsonArray("Sellers").map { it.asJsonObject }.firstOrNull { it.str("Id") == id }

    /** Adds quantity (a negative one takes away) of a seller's sku to the cart's items; the total follows. */
    fun add(cart: JsonObject, product: JsonObject, sku: JsonObject, seller: JsonObject, quantity: Int) {
        val items = cart.getAsJsonArray("Items")
        val item = items.map { it.asJsonObject }.firstOrNull { it.str("SkuId") == sku.str("Id") && it.str("SellerId") == seller.str("Id") }
            ?: JsonObject().apply {
                addProperty("Id", product.str("Id"))
                addProperty("RealId", product.str("RealId"))
                addProperty("Name", product.str("Name"))
                addProperty("SkuId", sku.str("Id"))
                addProperty("SkuName", sku.str("Name"))
                addProperty("SellerId", seller.str("Id"))
                addProperty("Quantity", 0)
                addProperty("Price", seller["Price"].asFloat)
                add("Image", sku.getAsJsonArray("Images")[0])
                items.add(this)
            }
        item.addProperty("Quantity", item["Quantity"].asInt + quantity)
        if (item["Quantity"].asInt <= 0) items.remove(item)
        cart.addProperty("Total", items.sumOf { it.asJsonObject["Price"].asDouble * it.asJsonObject["Quantity"].asInt })
    }
}

fun cartRoutes(server: BackendServer, state: CartState, account: AccountState) = with(server) {

    fun attach(cart: JsonObject, client: JsonObject) {
        cart.add("Client", client)
        cart.addProperty("CanEditData", true)
        val shipping = cart.getAsJsonObject("Shipping") ?: JsonObject().also { cart.add("Shipping", it) }
        shipping.add("AvailableAddresses", account.addressesFor(client, client["Token"].asString))
    }

    // By the client's token; or by the PIN sent in this session to a blocked client, which unblocks it.
    on("POST", "/cart/client") { request ->
        val body = request.json?.asJsonObject ?: JsonObject()
        val session = request.header("SessionKey")
        val cart = state.cart(session)
        val token = body.get("Token")?.takeUnless { it.isJsonNull }?.asString
        if (token != null) {
            val client = account.clientByToken(token) ?: return@on error(401, "Sua sessão expirou. Entre novamente.")
            attach(cart, account.public(client).apply { addProperty("Token", token) })
            return@on json(cart)
        }
        val email = account.pinSessions[session.orEmpty()]
        val pin = body.get("Pin")?.takeUnless { it.isJsonNull }?.asString
        if (email == null || pin.isNullOrEmpty() || account.pins[email.lowercase()] != pin) return@on error(400, "Código inválido.")
        val client = account.client(email)!!
        account.pins.remove(email.lowercase())
        client.remove("Blocked")
        attach(cart, account.loggedIn(client))
        json(cart)
    }

    // The cart's delivery address; a new one is also kept among its client's addresses.
    on("POST", "/cart/address") { request ->
        val address = request.json?.asJsonObject ?: return@on error(400, "Informe o endereço.")
        val cart = state.cart(request.header("SessionKey"))
        if (address.get("AddressId")?.isJsonNull != false) {
            address.addProperty("AddressId", UUID.randomUUID().toString())
            cart.getAsJsonObject("Client")?.let { account.client(it["Email"].asString) }?.let { account.addressesOf(it) += address }
        }
        val shipping = cart.getAsJsonObject("Shipping") ?: JsonObject().also { cart.add("Shipping", it) }
        shipping.add("SelectedAddress", address)
        json(cart)
    }

    on("GET", "/cart") { request -> json(state.cart(request.header("SessionKey"))) }

    // Adds each item's quantity (a negative one takes away), all or none, within the seller's stock.
    on("POST", "/cart/items") { request ->
        val cart = state.cart(request.header("SessionKey"))
        val added = request.json?.asJsonArray?.map { it.asJsonObject }.orEmpty().map { body ->
            val (product, sku) = state.catalogue.sku(body.str("SkuId")) ?: return@on error(404, "Produto não encontrado.")
            val seller = state.seller(sku, body.str("SellerId")) ?: return@on error(400, "Vendedor não encontrado.")
            val inCart = cart.getAsJsonArray("Items").map { it.asJsonObject }
                .firstOrNull { it.str("SkuId") == sku.str("Id") && it.str("SellerId") == seller.str("Id") }?.get("Quantity")?.asInt ?: 0
            if (inCart + body["Quantity"].asInt > seller["Quantity"].asInt) return@on error(400, "Quantidade indisponível de ${product.str("Name")}.")
            listOf(product, sku, seller, body)
        }
        added.forEach { (product, sku, seller, body) -> state.add(cart, product, sku, seller, body["Quantity"].asInt) }
        json(cart)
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
