package br.com.mibevel.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneId

/**
 * The subscriptions (data/subscription.json): each client's subscriptions and saved cards by e-mail,
 * and the store's custom pages. An order placed with items whose subscription option was chosen in
 * the cart makes a subscription of them, one per frequency, to the order's address and paid with the
 * client's first card. A subscription may take the frequencies that all its products offer in the
 * catalogue.
 */
class SubscriptionState(data: JsonObject, val cart: CartState) {
    val groups: MutableMap<String, MutableList<JsonObject>> = data.getAsJsonObject("subscriptions").entrySet()
        .associate { (email, list) -> email.lowercase() to list.asJsonArray.map { scheduled(it.asJsonObject) }.toMutableList() }.toMutableMap()
    val cards: JsonObject = data.getAsJsonObject("cards")
    val pages: JsonObject = data.getAsJsonObject("pages")
    private var lastId = 100

    init {
        cart.onOrder += { order, client -> subscribe(order, client["Email"].asString.lowercase()) }
    }

    /** "NextInDays" in the data is the next payment's date counted from today. */
    private fun scheduled(group: JsonObject) = group.apply { remove("NextInDays")?.let { add("Schedule", schedule(it.asLong)) } }

    private fun schedule(days: Long) = JsonObject().apply { addProperty("Next", LocalDate.now(ZoneId.of("America/Sao_Paulo")).plusDays(days).toString()) }

    fun plan(interval: Int) = JsonObject().apply { add("Frequency", JsonObject().apply { addProperty("Interval", interval) }) }

    /** The subscription with this id and the e-mail of its client. */
    fun find(id: String): Pair<String, JsonObject>? =
        groups.entries.firstNotNullOfOrNull { (email, list) -> list.firstOrNull { it.str("Id") == id }?.let { email to it } }

    fun cardsOf(email: String?): List<JsonObject> = cards.getAsJsonArray(email.orEmpty().lowercase())?.map { it.asJsonObject }.orEmpty()

    fun frequencies(group: JsonObject): List<Int> = group.getAsJsonArray("Products").map { item ->
        cart.catalogue.sku(item.asJsonObject.str("SkuId"))?.first?.getAsJsonObject("Subscription")?.getAsJsonArray("Options")
            ?.map { it.asJsonObject["Interval"].asInt }.orEmpty()
    }.reduceOrNull { all, offered -> all.filter { it in offered } }.orEmpty()

    private fun subscribe(order: JsonObject, email: String) {
        cart.items(order).filter { it.getAsJsonObject("Subscription")?.has("Selected") == true }
            .groupBy { it.getAsJsonObject("Subscription").getAsJsonObject("Selected")["Interval"].asInt }
            .forEach { (interval, items) ->
                groups.getOrPut(email) { mutableListOf() } += JsonObject().apply {
                    addProperty("Id", "ass-${++lastId}")
                    addProperty("Status", "ACTIVE")
                    add("Plan", plan(interval))
                    add("Schedule", schedule(interval.toLong()))
                    cart.shipping(order).getAsJsonObject("SelectedAddress")?.let { add("Shipping", it.deepCopy()) }
                    cardsOf(email).firstOrNull()?.let { add("PaymentMethod", it.deepCopy()) }
                    add("Products", JsonArray().apply {
                        items.forEach { item -> add(JsonObject().apply { listOf("Name", "SkuId", "SkuName", "Quantity", "Image").forEach { add(it, item[it]) } }) }
                    })
                }
            }
    }
}

fun subscriptionRoutes(server: BackendServer, state: SubscriptionState) = with(server) {

    fun array(list: List<JsonObject>) = JsonArray().apply { list.forEach { add(it) } }

    /** Changes the subscription of the path's id and answers it. */
    fun change(request: BackendServer.Request, change: (email: String, group: JsonObject) -> String?): BackendServer.Response {
        val (email, group) = state.find(request.params.getValue("id")) ?: return error(404, "Assinatura não encontrada.")
        return change(email, group)?.let { error(400, it) } ?: json(group)
    }

    on("GET", "/subscription") { request -> json(array(state.groups[request.query["email"].orEmpty().lowercase()].orEmpty())) }

    on("GET", "/subscription/paymentmethods") { request -> json(array(state.cardsOf(request.query["email"]))) }

    on("GET", "/subscription/{id}/frequencies") { request ->
        val (_, group) = state.find(request.params.getValue("id")) ?: return@on error(404, "Assinatura não encontrada.")
        json(array(state.frequencies(group).map { JsonObject().apply { addProperty("Interval", it) } }))
    }

    on("PUT", "/subscription/{id}/frequency") { request ->
        change(request) { _, group ->
            val interval = body(request).get("Interval")?.asInt
            if (interval == null || interval !in state.frequencies(group)) return@change "Frequência indisponível para esta assinatura."
            group.add("Plan", state.plan(interval))
            null
        }
    }

    // One of the client's addresses.
    on("PUT", "/subscription/{id}/address") { request ->
        change(request) { email, group ->
            val address = state.cart.account.client(email)?.let { state.cart.account.addressesOf(it) }
                ?.firstOrNull { it.str("AddressId") == body(request).str("AddressId") } ?: return@change "Endereço não encontrado."
            group.add("Shipping", address.deepCopy())
            null
        }
    }

    // One of the client's saved cards.
    on("PUT", "/subscription/{id}/paymentmethod") { request ->
        change(request) { email, group ->
            val id = body(request).getAsJsonObject("Account")?.str("Id")
            val card = state.cardsOf(email).firstOrNull { it.getAsJsonObject("Account").str("Id") == id } ?: return@change "Cartão não encontrado."
            group.add("PaymentMethod", card.deepCopy())
            null
        }
    }

    on("GET", "/StorePreference/GetCustomPage/{name}") { request ->
        state.pages.get(request.params.getValue("name"))?.let { BackendServer.Response(200, it.asString.toByteArray(), "text/html; charset=utf-8") }
            ?: error(404, "Página não encontrada.")
    }

    // One of the cart item's subscription options, or none.
    on("POST", "/cart/items/subscription") { request ->
        val body = body(request)
        val cart = state.cart.cart(request.header("SessionKey"))
        val item = state.cart.items(cart).firstOrNull { it.str("SkuId") == body.str("SkuId") && it.str("SellerId") == body.str("SellerId") }
            ?: return@on error(404, "Produto não encontrado no carrinho.")
        val subscription = item.getAsJsonObject("Subscription") ?: return@on error(400, "Este produto não pode ser assinado.")
        val value = body.str("Value")
        if (value == null) subscription.remove("Selected")
        else subscription.add("Selected", subscription.getAsJsonArray("Options").firstOrNull { it.asJsonObject.str("Value") == value }?.deepCopy()
            ?: return@on error(400, "Opção de assinatura indisponível."))
        json(cart)
    }
}
