package br.com.mibevel.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/**
 * The carts, one per session (the SessionKey header), as the app's Cart model reads them. For now
 * only their client and delivery address; the cart's own issue grows this state and its routes.
 */
class CartState {
    val carts = mutableMapOf<String, JsonObject>()

    fun cart(sessionKey: String?): JsonObject = carts.getOrPut(sessionKey.orEmpty()) {
        JsonObject().apply {
            addProperty("Id", UUID.randomUUID().toString())
            add("Items", JsonArray())
            addProperty("CanEditData", false)
        }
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
}
