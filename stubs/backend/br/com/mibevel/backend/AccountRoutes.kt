/*
 * Holds account data read from a JSON object, and registers HTTP handlers on a BackendServer that
 * answer from it. The data covers postal codes, places, and addresses and orders keyed by
 * lower-cased e-mail, kept next to a StartState's clients, tokens and configuration. Each handler
 * reads the request body and finds the client either by e-mail or by a token that loggedIn mapped
 * to that e-mail. It then replies with json, or with an error status and a Portuguese message.
 * Registering stores the client unconfirmed and issues a PIN. Validate checks that PIN only when
 * the configuration's hasPinConfirmation is true, then sets the password and returns a new token.
 */
package br.com.mibevel.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import kotlin.random.Random

/**
 * The client account's state (data/account.json): addresses and orders by client e-mail, the
 * postal codes and places the address lookups know. The clients themselves, their passwords and
 * tokens are the start's. PINs sent and reset e-mails are kept here, so tests can read them.
 */
class AccountState(data: JsonObject, val start: StartState) {
    val postalCodes: JsonObject = data.getAsJsonObject("postalCodes")
    val places: List<JsonObject> = data.getAsJsonArray("places").map { it.asJsonObject }
    val addresses: MutableMap<String, MutableList<JsonObject>> = mutableMap(data.getAsJsonObject("addresses"))
    val orders: MutableMap<String, MutableList<JsonObject>> = mutableMap(data.getAsJsonObject("orders"))

    /** The last PIN sent to each e-mail, and the e-mail each session's last PIN went to. */
    val pins = mutableMapOf<String, String>()
    val pinSessions = mutableMapOf<String, String>()
    val resetMails = mutableListOf<String>()

    fun client(email: String?): JsonObject? = start.clients.firstOrNull { it["Email"].asString.equals(email, ignoreCase = true) }

    fun clientByToken(token: String?): JsonObject? = client(start.tokens[token])

    fun addressesOf(client: JsonObject): MutableList<JsonObject> = addresses.getOrPut(client["Email"].asString.lowercase()) { mutableListOf() }

    /** The client's addresses as the app receives them: each with the token that may change it. */
    fun addressesFor(client: JsonObject, token: String) = JsonArray().apply {
        addressesOf(client).forEach { add(it.deepCopy().apply { addProperty("ClientToken", token) }) }
    }

    /** The client as the app receives it after logging in: with a new token, without the password. */
    fun loggedIn(client: JsonObject): JsonObject {
        val token = UUID.randomUUID().toString()
        start.tokens[token] = client["Email"].asString
        return public(client).apply {
            addProperty("Token", token)
            addProperty("CookieExpiresIn", 3600)
        }
    }

    fun public(client: JsonObject): JsonObject = client.deepCopy().apply { remove("Password"); remove("Blocked") }

    fun newPin(email: String, session: String): String {
        val pin = "%06d".format(Random.nextInt(1_000_000))
        pins[email.lowercase()] = pin
        pinSessions[session] = email
        return pin
    }

    private fun mutableMap(json: JsonObject) =
        json.entrySet().associate { (email, list) -> email.lowercase() to list.asJsonArray.map { it.asJsonObject }.toMutableList() }.toMutableMap()
}

/** 8 characters at least, with a lower-case and an upper-case letter and a digit: the app's rules. */
private fun strongPassword(password: String) =
    password.length >= 8 && password.any { it.isLowerCase() } && password.any { it.isUpperCase() } && password.any { it.isDigit() }

private fun JsonObject.text(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString?.trim().orEmpty()

fun accountRoutes(server: BackendServer, state: AccountState) = with(server) {
    val weakPassword = "A senha deve ter ao menos 8 caracteres, com letras maiúsculas, minúsculas e números."

    on("POST", "/client/register") { request ->
        val body = body(request)
        val email = body.text("Email")
        val missing = listOf("FirstName" to "o nome", "LastName" to "o sobrenome", "Email" to "o e-mail").firstOrNull { body.text(it.first).isEmpty() }
        when {
            missing != null -> error(400, "Informe ${missing.second}.")
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> error(400, "E-mail inválido.")
            state.client(email) != null -> error(409, "Já existe uma conta com este e-mail.")
            else -> {
                val client = body.deepCopy().apply {
                    listOf("Token", "Password", "CookieExpiresIn", "CurrentSecond").forEach { remove(it) }
                    addProperty("Confirmed", false)
                }
                state.start.clients += client
                state.newPin(email, request.header("SessionKey").orEmpty())
                json(state.public(client))
            }
        }
    }

    on("POST", "/client/pin") { request ->
        val body = body(request)
        val client = state.client(body.text("Email")) ?: state.clientByToken(body.text("Token"))
            ?: return@on error(404, "E-mail não cadastrado.")
        val email = client["Email"].asString
        state.newPin(email, request.header("SessionKey").orEmpty())
        json("Enviamos um código de confirmação para $email.")
    }

    // The first password of a new client, with the PIN when the store asks for one.
    on("POST", "/client/validate") { request ->
        val body = body(request)
        val client = state.client(body.text("Email")) ?: return@on error(404, "E-mail não cadastrado.")
        val pinRequired = state.start.configuration.get("hasPinConfirmation")?.asBoolean == true
        when {
            pinRequired && body.text("Pin") != state.pins[client["Email"].asString.lowercase()] -> error(400, "Código inválido.")
            !strongPassword(body.text("Password")) -> error(400, weakPassword)
            else -> {
                state.pins.remove(client["Email"].asString.lowercase())
                client.addProperty("Password", body.text("Password"))
                client.addProperty("Confirmed", true)
                json(state.loggedIn(client))
            }
        }
    }

    on("POST", "/client/password/pin") { request ->
        val body = body(request)
        val client = state.client(body.text("Email")) ?: return@on error(404, "E-mail não cadastrado.")
        when {
            body.text("Pin").isEmpty() || body.text("Pin") != state.pins[client["Email"].asString.lowercase()] -> error(400, "Código inválido.")
            !strongPassword(body.text("Password")) -> error(400, weakPassword)
            else -> {
                state.pins.remove(client["Email"].asString.lowercase())
                client.addProperty("Password", body.text("Password"))
                json(state.loggedIn(client))
            }
        }
    }

    on("POST", "/client/password/reset") { request ->
        val client = state.client(body(request).text("Email")) ?: return@on error(404, "E-mail não cadastrado.")
        state.resetMails += client["Email"].asString
        json("Enviamos para ${client["Email"].asString} um link para criar uma nova senha.")
    }

    val expired = "Sua sessão expirou. Entre novamente."

    on("POST", "/client/data") { request ->
        state.clientByToken(body(request).text("Token"))?.let { json(state.public(it)) } ?: error(401, expired)
    }

    on("PUT", "/client") { request ->
        val body = body(request)
        val client = state.clientByToken(body.text("Token")) ?: return@on error(401, expired)
        if (body.text("FirstName").isEmpty() || body.text("LastName").isEmpty()) return@on error(400, "Informe o nome e o sobrenome.")
        listOf("FirstName", "LastName", "BirthDate", "Phone", "Document", "DocumentType", "Gender", "IsCorporate",
            "CorporateDocument", "CorporateName", "TradeName", "StateInscription").forEach { name ->
            body.get(name)?.let { client.add(name, it) } ?: client.remove(name)
        }
        json(state.public(client).apply { addProperty("Token", body.text("Token")) })
    }

    on("POST", "/client/orders") { request ->
        val body = body(request)
        val client = state.clientByToken(body.text("Token")) ?: return@on error(401, expired)
        val page = body.get("Page")?.asInt ?: 1
        val orders = state.orders[client["Email"].asString.lowercase()].orEmpty()
        json(JsonArray().apply { orders.drop((page - 1) * 10).take(10).forEach { add(it) } })
    }

    on("POST", "/client/addresses") { request ->
        val token = body(request).text("Token")
        val client = state.clientByToken(token) ?: return@on error(401, expired)
        json(state.addressesFor(client, token))
    }

    fun invalidAddress(address: JsonObject): String? =
        listOf("Street" to "a rua", "Number" to "o número", "City" to "a cidade").firstOrNull { address.text(it.first).isEmpty() }?.let { "Informe ${it.second}." }

    on("POST", "/client/address") { request ->
        val address = body(request)
        val client = state.clientByToken(address.text("ClientToken")) ?: return@on error(401, expired)
        invalidAddress(address)?.let { return@on error(400, it) }
        address.addProperty("AddressId", UUID.randomUUID().toString())
        state.addressesOf(client) += address
        json(address)
    }

    on("PUT", "/client/address") { request ->
        val address = body(request)
        val client = state.clientByToken(address.text("ClientToken")) ?: return@on error(401, expired)
        val addresses = state.addressesOf(client)
        val index = addresses.indexOfFirst { it.text("AddressId") == address.text("AddressId") }
        if (index < 0) return@on error(404, "Endereço não encontrado.")
        invalidAddress(address)?.let { return@on error(400, it) }
        addresses[index] = address
        json(address)
    }

    on("POST", "/client/address/remove") { request ->
        val address = body(request)
        val client = state.clientByToken(address.text("ClientToken")) ?: return@on error(401, expired)
        if (!state.addressesOf(client).removeIf { it.text("AddressId") == address.text("AddressId") }) return@on error(404, "Endereço não encontrado.")
        json("Endereço removido.")
    }

    on("GET", "/address/postalcode/{code}") { request ->
        state.postalCodes.getAsJsonObject(request.params.getValue("code").filter { it.isDigit() })
            ?.let { json(it.deepCopy().apply { addProperty("PostalCode", request.params.getValue("code")) }) }
            ?: error(404, "CEP não encontrado.")
    }

    on("GET", "/address/predictions") { request ->
        val input = request.query["input"].orEmpty().trim()
        val found = state.places.filter { input.isNotEmpty() && it.text("formatted_address").contains(input, ignoreCase = true) }
        json(JsonObject().apply {
            add("predictions", JsonArray().apply {
                found.forEach { place -> add(JsonObject().apply { add("place_id", place["place_id"]); add("description", place["formatted_address"]) }) }
            })
        })
    }

    on("GET", "/address/place/{id}") { request ->
        state.places.firstOrNull { it.text("place_id") == request.params["id"] }?.let { json(it) } ?: error(404, "Local não encontrado.")
    }
}
