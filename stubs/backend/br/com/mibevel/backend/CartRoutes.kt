/*
 * Keeps one cart per SessionKey header in memory, with a missing header sharing the empty-string
 * key, and serves the routes that edit it. Each editing route changes the cart and then calls
 * update, which rebuilds the freights from the postal-code ranges, each item's allowed freights,
 * the gifts, the coupon discount and the totals, and then runs the onUpdate hook. Placing an order
 * first checks notReady and then placeProblem. It numbers orders from MB1001, files each order
 * under the client's e-mail, tells the onOrder listeners, and empties the items, coupon and gifts.
 * Choosing a different store for a session empties that session's cart.
 */
package br.com.mibevel.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.UUID

/**
 * The carts, one per session (the SessionKey header), as the app's Cart model reads them (data/cart.json
 * beside the catalogue's): client and delivery address, items with prices from the catalogue, the
 * freights the address gets (the catalogue's rules and the scheduled one, some skus only by some
 * freights) with the one each item takes, coupons, gifts (the catalogue's per sku and the coupons'),
 * the totals, the subscription option chosen for an item (SubscriptionRoutes); the checkout terms, the
 * placed orders and the store each session chose by postal code.
 */
class CartState(data: JsonObject, val catalogue: ProductState, val account: AccountState) {
    val carts = mutableMapOf<String, JsonObject>()
    val sellers: JsonObject = data.getAsJsonObject("sellers")
    val coupons: JsonObject = data.getAsJsonObject("coupons")
    val freight: List<JsonObject> = catalogue.freight + data.getAsJsonArray("freight").map { it.asJsonObject }
    val onlyBy: JsonObject = data.getAsJsonObject("onlyBy")
    val stores: List<JsonObject> = data.getAsJsonArray("stores").map { it.asJsonObject }

    /** The terms each session accepted, and the store each chose. */
    val terms = mutableMapOf<String, JsonObject>()
    val storeOf = mutableMapOf<String, String>()

    /** Told of each order placed by a client, with the cart before it empties. */
    val onOrder = mutableListOf<(cart: JsonObject, client: JsonObject) -> Unit>()
    private var lastOrder = 1000

    /** The payment's part (PaymentRoutes.kt): after each update, before and as an order is placed. */
    var onUpdate: (JsonObject) -> Unit = {}
    var placeProblem: (JsonObject) -> Pair<Int, String>? = { null }
    var onPlace: (JsonObject, JsonObject) -> Unit = { _, _ -> }

    fun cart(sessionKey: String?): JsonObject = carts.getOrPut(sessionKey.orEmpty()) {
        JsonObject().apply {
            addProperty("Id", UUID.randomUUID().toString())
            add("Items", JsonArray())
            addProperty("CanEditData", false)
        }.also { update(it) }
    }

    fun seller(sku: JsonObject, id: String?): JsonObject? = sku.getAsJsonArray("Sellers").map { it.asJsonObject }.firstOrNull { it.str("Id") == id }

    fun items(cart: JsonObject): List<JsonObject> = cart.getAsJsonArray("Items").map { it.asJsonObject }

    fun shipping(cart: JsonObject): JsonObject = cart.getAsJsonObject("Shipping") ?: JsonObject().also { cart.add("Shipping", it) }

    /** Adds quantity (a negative one takes away) of a seller's sku to the cart's items; the rest follows. */
    fun add(cart: JsonObject, product: JsonObject, sku: JsonObject, seller: JsonObject, quantity: Int) {
        val items = cart.getAsJsonArray("Items")
        val item = items(cart).firstOrNull { it.str("SkuId") == sku.str("Id") && it.str("SellerId") == seller.str("Id") }
            ?: JsonObject().apply {
                addProperty("Id", product.str("Id"))
                addProperty("RealId", product.str("RealId"))
                addProperty("Name", product.str("Name"))
                addProperty("SkuId", sku.str("Id"))
                addProperty("SkuName", sku.str("Name"))
                addProperty("SellerId", seller.str("Id"))
                addProperty("SellerName", sellers.str(seller.str("Id")!!))
                addProperty("Quantity", 0)
                add("Image", sku.getAsJsonArray("Images")[0])
                product.get("Subscription")?.let { add("Subscription", it.deepCopy()) }
                items.add(this)
            }
        item.addProperty("Quantity", item["Quantity"].asInt + quantity)
        item.addProperty("Price", price(sku, seller, item["Quantity"].asInt))
        if (item["Quantity"].asInt <= 0) items.remove(item)
        update(cart)
    }

    /** A unit's price: the sku's tier in date with the highest minimum quantity reached, else the seller's. */
    fun price(sku: JsonObject, seller: JsonObject, quantity: Int): Float =
        catalogue.pricesFixed.getAsJsonArray(sku.str("Id"))?.map { it.asJsonObject }
            ?.filter { it["MinQuantity"].asInt <= quantity && Instant.now().isBefore(Instant.parse(it.getAsJsonObject("DateRange").str("To"))) }
            ?.maxByOrNull { it["MinQuantity"].asInt }?.get("Value")?.asFloat ?: seller["Price"].asFloat

    /** The freights the cart's items go by. */
    fun chosenFreights(cart: JsonObject): List<JsonObject> {
        val chosen = items(cart).mapNotNull { it.str("SelectedFreightId") }.toSet()
        return shipping(cart).getAsJsonArray("Freights").map { it.asJsonObject }.filter { it.str("Id") in chosen }
    }

    /**
     * Works out what follows from the items, the address, the coupon and the choices: each item's
     * freights and the freights' prices, the gifts, the totals.
     */
    fun update(cart: JsonObject) {
        val items = items(cart)
        val units = items.sumOf { it["Quantity"].asInt }
        val shipping = shipping(cart)
        val postalCode = shipping.getAsJsonObject("SelectedAddress")?.str("PostalCode")?.filter { it.isDigit() }
        val old = shipping.getAsJsonArray("Freights")?.associateBy { it.asJsonObject.str("Id") }.orEmpty()
        val rules = if (postalCode == null || units == 0) listOf() else freight.filter { postalCode in it.str("From")!!..it.str("To")!! }
        shipping.add("Freights", JsonArray().apply {
            rules.forEach { rule ->
                add(JsonObject().apply {
                    addProperty("Id", rule.str("Id"))
                    addProperty("Description", rule.str("Description"))
                    addProperty("Price", rule["Price"].asFloat + rule["PerItem"].asFloat * (units - 1))
                    addProperty("ShippingEstimate", "${rule["Days"].asInt}bd")
                    addProperty("IsPickup", rule.has("Store"))
                    rule.getAsJsonArray("Windows")?.let { add("AvailableDeliveryWindows", windows(it)) }
                    old[rule.str("Id")]?.asJsonObject?.let { previous ->
                        previous.get("SelectedDeliveryWindows")?.let { add("SelectedDeliveryWindows", it) }
                        previous.get("ReceiverName")?.let { add("ReceiverName", it) }
                    }
                })
            }
        })
        items.forEach { item ->
            val allowed = onlyBy.getAsJsonArray(item.str("SkuId"))?.map { it.asString }
            val ids = rules.map { it.str("Id")!! }.filter { allowed == null || it in allowed }
            item.add("FreightIds", JsonArray().apply { ids.forEach { add(it) } })
            if (item.str("SelectedFreightId") !in ids) item.remove("SelectedFreightId")
        }
        updateGifts(cart, items)

        val products = items.sumOf { it["Price"].asDouble * it["Quantity"].asInt }
        val percent = cart.getAsJsonObject("Coupon")?.let { coupons.getAsJsonObject(it.str("Code")!!)?.get("Percent")?.asDouble } ?: 0.0
        val discount = Math.round(products * percent) / 100.0
        val delivery = chosenFreights(cart).sumOf { it["Price"].asDouble + (it.getAsJsonObject("SelectedDeliveryWindows")?.get("Price")?.asDouble ?: 0.0) }
        cart.addProperty("Discount", discount)
        cart.addProperty("Total", products - discount + delivery)
        cart.add("Totalizer", JsonObject().apply {
            addProperty("TotalOfProductPrice", products)
            addProperty("TotalOfDiscount", discount)
            addProperty("TotalOfShipping", delivery)
        })
        onUpdate(cart)
    }

    /** The scheduled freight's windows, from tomorrow on, in São Paulo's time. */
    private fun windows(rules: JsonArray) = JsonArray().apply {
        val zone = ZoneId.of("America/Sao_Paulo")
        rules.map { it.asJsonObject }.forEach { rule ->
            val day = LocalDate.now(zone).plusDays(rule["Day"].asLong)
            fun at(time: String) = OffsetDateTime.of(day, LocalTime.parse(time), zone.rules.getOffset(day.atStartOfDay())).toString()
            add(JsonObject().apply {
                addProperty("StartDateUtc", at(rule.str("Start")!!))
                addProperty("EndDateUtc", at(rule.str("End")!!))
                addProperty("Price", rule["Price"].asFloat)
            })
        }
    }

    /** The catalogue's gift of each sku in the cart, and the coupon's; the items picked stay picked. */
    private fun updateGifts(cart: JsonObject, items: List<JsonObject>) {
        val picked = cart.getAsJsonArray("Gifts")?.flatMap { gift ->
            gift.asJsonObject.getAsJsonArray("AvailableItems").map { it.asJsonObject }
                .filter { it["IsSelected"].asBoolean }.map { gift.asJsonObject.str("Id") to it.str("SkuId") }
        }.orEmpty().toSet()
        val gifts = items.mapNotNull { item -> catalogue.gifts.getAsJsonArray(item.str("SkuId"))?.let { "brinde-${item.str("SkuId")}" to it } }
            .distinctBy { it.first }
            .map { (id, list) ->
                id to list.mapIndexed { index, gift ->
                    giftItem("$id-${index + 1}", gift.asJsonObject.str("Description"), gift.asJsonObject.str("Image"))
                }
            }
        val code = cart.getAsJsonObject("Coupon")?.str("Code")
        val couponGift = code?.let { coupons.getAsJsonObject(it)?.getAsJsonArray("Gift") }?.let { list ->
            "cupom-$code" to list.map { giftItem(it.asJsonObject.str("SkuId")!!, it.asJsonObject.str("Name"), it.asJsonObject.str("Image")) }
        }
        cart.add("Gifts", JsonArray().apply {
            (gifts + listOfNotNull(couponGift)).forEach { (id, giftItems) ->
                add(JsonObject().apply {
                    addProperty("Id", id)
                    add("AvailableItems", JsonArray().apply {
                        giftItems.forEach { it.addProperty("IsSelected", (id to it.str("SkuId")) in picked); add(it) }
                    })
                })
            }
        })
        cart.add("RatesAndBenefits", JsonArray().apply {
            couponGift?.let { add(JsonObject().apply {
                addProperty("Id", it.first)
                add("Parameters", JsonObject().apply { addProperty("couponCode@Marketing", code) })
            }) }
        })
    }

    private fun giftItem(skuId: String, name: String?, image: String?) = JsonObject().apply {
        addProperty("Id", skuId)
        addProperty("SkuId", skuId)
        addProperty("Name", name)
        addProperty("Quantity", 1)
        add("Image", JsonObject().apply { addProperty("ImageUrl", image) })
    }

    /** Why the cart can't become an order yet; null when it can. */
    fun notReady(cart: JsonObject): String? {
        val items = items(cart)
        val client = cart.getAsJsonObject("Client")
        val freights = shipping(cart).getAsJsonArray("Freights").map { it.asJsonObject }.associateBy { it.str("Id") }
        return when {
            items.isEmpty() -> "Seu carrinho está vazio."
            client == null || listOf("FirstName", "LastName", "Phone").any { client.str(it).isNullOrBlank() } -> "Informe seus dados para finalizar o pedido."
            shipping(cart).getAsJsonObject("SelectedAddress") == null -> "Informe o endereço de entrega."
            items.any { item ->
                val freight = freights[item.str("SelectedFreightId")]
                freight == null || (freight.getAsJsonArray("AvailableDeliveryWindows")?.size() ?: 0) > 0 && freight.get("SelectedDeliveryWindows") == null
            } -> "Escolha a entrega de todos os produtos."
            else -> null
        }
    }

    /** The order the cart becomes; the cart keeps its client and address and loses the rest. */
    fun placeOrder(cart: JsonObject): JsonObject {
        val order = JsonObject().apply {
            addProperty("OrderId", "MB${++lastOrder}")
            addProperty("CreateDate", OffsetDateTime.now(ZoneId.of("America/Sao_Paulo")).toString())
            add("Total", cart["Total"])
            addProperty("Status", "payment-pending")
            addProperty("StatusDescription", "Aguardando pagamento")
            add("Products", JsonArray().apply {
                items(cart).forEach { item ->
                    add(JsonObject().apply {
                        listOf("Id", "RealId", "Name", "Quantity").forEach { add(it, item[it]) }
                        addProperty("ProductName", item.str("Name"))
                    })
                }
            })
            add("PaymentData", JsonArray())
            add("ShippingAddress", shipping(cart)["SelectedAddress"])
            add("Freights", JsonArray().apply { chosenFreights(cart).forEach { add(it) } })
        }
        onPlace(cart, order)
        cart.getAsJsonObject("Client")?.let { account.client(it.str("Email")) }?.let { client ->
            account.orders.getOrPut(client["Email"].asString.lowercase()) { mutableListOf() }.add(0, order)
            onOrder.forEach { it(cart, client) }
        }
        cart.add("Items", JsonArray())
        cart.remove("Coupon")
        cart.remove("Gifts")
        shipping(cart).remove("Freights")
        update(cart)
        return order
    }
}

fun cartRoutes(server: BackendServer, state: CartState, account: AccountState) = with(server) {

    fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() }

    /** The cart as answered: its messages go out once. */
    fun answer(cart: JsonObject, vararg messages: String): BackendServer.Response {
        if (messages.isNotEmpty()) cart.add("Messages", JsonArray().apply { messages.forEach { add(JsonObject().apply { addProperty("Message", it) }) } })
        return json(cart.deepCopy().also { cart.remove("Messages") })
    }

    fun attach(cart: JsonObject, client: JsonObject, canEdit: Boolean = true) {
        cart.add("Client", client)
        cart.addProperty("CanEditData", canEdit)
        state.shipping(cart).add("AvailableAddresses", client.text("Token")?.let { account.addressesFor(client, it) } ?: JsonArray())
    }

    // By the client's token; by the PIN sent in this session to a blocked client, which unblocks it;
    // or by e-mail: a registered client's data then can't be seen or changed until the client logs in.
    on("POST", "/cart/client") { request ->
        val body = body(request)
        val session = request.header("SessionKey")
        val cart = state.cart(session)
        body.text("Token")?.let { token ->
            val client = account.clientByToken(token) ?: return@on error(401, "Sua sessão expirou. Entre novamente.")
            attach(cart, account.public(client).apply { addProperty("Token", token) })
            return@on answer(cart)
        }
        body.text("Email")?.let { email ->
            val registered = account.client(email)
            attach(cart, JsonObject().apply { addProperty("Email", registered?.str("Email") ?: email) }, registered == null)
            return@on answer(cart)
        }
        val email = account.pinSessions[session.orEmpty()]
        val pin = body.text("Pin")
        if (email == null || pin == null || account.pins[email.lowercase()] != pin) return@on error(400, "Código inválido.")
        val client = account.client(email)!!
        account.pins.remove(email.lowercase())
        client.remove("Blocked")
        attach(cart, account.loggedIn(client))
        answer(cart)
    }

    // The data of the cart's client, which the client may change.
    on("POST", "/cart/client/data") { request ->
        val body = body(request)
        val cart = state.cart(request.header("SessionKey"))
        val client = cart.getAsJsonObject("Client") ?: return@on error(400, "Informe seu e-mail.")
        if (!cart["CanEditData"].asBoolean) return@on error(403, "Entre na sua conta para continuar.")
        val needsDocument = account.start.configuration.get("hasDocument")?.asBoolean == true &&
            account.start.configuration.get("disableMandatoryDocument")?.asBoolean != true && body.text("CorporateDocument") == null
        if (listOf("FirstName", "LastName", "Phone").any { body.text(it) == null } || needsDocument && body.text("Document") == null)
            return@on error(400, "Informe nome, sobrenome, telefone e documento.")
        listOf("FirstName", "LastName", "Phone", "Document", "DocumentType", "IsCorporate", "CorporateDocument", "CorporateName", "TradeName", "StateInscription")
            .forEach { name -> body.get(name)?.takeUnless { it.isJsonNull }?.let { client.add(name, it) } }
        answer(cart)
    }

    // The cart's delivery address; a new one is also kept among its client's addresses and the cart's.
    on("POST", "/cart/address") { request ->
        val address = request.json?.asJsonObject ?: return@on error(400, "Informe o endereço.")
        val cart = state.cart(request.header("SessionKey"))
        if (address.get("AddressId")?.isJsonNull != false) {
            address.addProperty("AddressId", UUID.randomUUID().toString())
            cart.getAsJsonObject("Client")?.let { account.client(it["Email"].asString) }?.let { account.addressesOf(it) += address }
            state.shipping(cart).getAsJsonArray("AvailableAddresses")?.add(address)
        }
        state.shipping(cart).add("SelectedAddress", address)
        state.update(cart)
        answer(cart)
    }

    on("GET", "/cart") { request -> answer(state.cart(request.header("SessionKey"))) }

    // Adds each item's quantity (a negative one takes away), all or none, within the seller's stock.
    on("POST", "/cart/items") { request ->
        val cart = state.cart(request.header("SessionKey"))
        val added = request.json?.asJsonArray?.map { it.asJsonObject }.orEmpty().map { body ->
            val (product, sku) = state.catalogue.sku(body.str("SkuId")) ?: return@on error(404, "Produto não encontrado.")
            val seller = state.seller(sku, body.str("SellerId")) ?: return@on error(400, "Vendedor não encontrado.")
            val inCart = state.items(cart).firstOrNull { it.str("SkuId") == sku.str("Id") && it.str("SellerId") == seller.str("Id") }?.get("Quantity")?.asInt ?: 0
            if (inCart + body["Quantity"].asInt > seller["Quantity"].asInt) return@on error(400, "Quantidade indisponível de ${product.str("Name")}.")
            listOf(product, sku, seller, body)
        }
        added.forEach { (product, sku, seller, body) -> state.add(cart, product, sku, seller, body["Quantity"].asInt) }
        answer(cart)
    }

    // The items of these skus that the freight delivers go by it, with the delivery window (one of
    // the freight's) and the receiver it brings.
    on("POST", "/cart/freight") { request ->
        val body = body(request)
        val cart = state.cart(request.header("SessionKey"))
        val chosen = body.getAsJsonObject("Freight") ?: JsonObject()
        val freight = state.shipping(cart).getAsJsonArray("Freights")?.map { it.asJsonObject }?.firstOrNull { it.str("Id") == chosen.str("Id") }
            ?: return@on error(400, "Entrega indisponível para o endereço.")
        val skus = body.getAsJsonArray("SkuIds")?.map { it.asString }.orEmpty()
        val items = state.items(cart).filter { item -> item.str("SkuId") in skus && item.getAsJsonArray("FreightIds").any { it.asString == freight.str("Id") } }
        if (items.isEmpty()) return@on error(400, "Esta entrega não leva os produtos escolhidos.")
        chosen.get("SelectedDeliveryWindows")?.takeUnless { it.isJsonNull }?.asJsonObject?.let { window ->
            freight.getAsJsonArray("AvailableDeliveryWindows")?.firstOrNull { it.asJsonObject.str("StartDateUtc") == window.str("StartDateUtc") }
                ?.let { freight.add("SelectedDeliveryWindows", it) } ?: return@on error(400, "Horário de entrega indisponível.")
        }
        chosen.text("ReceiverName")?.let { freight.addProperty("ReceiverName", it) }
        items.forEach { it.addProperty("SelectedFreightId", freight.str("Id")) }
        state.update(cart)
        answer(cart)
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

    on("POST", "/cart/coupon") { request ->
        val cart = state.cart(request.header("SessionKey"))
        val code = body(request).text("Code")?.uppercase()
        if (code == null || !state.coupons.has(code)) return@on error(400, "Cupom inválido.")
        cart.add("Coupon", JsonObject().apply { addProperty("Code", code) })
        state.update(cart)
        answer(cart, "Cupom $code aplicado.")
    }

    on("DELETE", "/cart/coupon") { request ->
        val cart = state.cart(request.header("SessionKey"))
        cart.remove("Coupon")
        state.update(cart)
        answer(cart)
    }

    // Picks one item of a gift (the others let go), or lets it go.
    on("POST", "/cart/gifts") { request ->
        val body = body(request)
        val cart = state.cart(request.header("SessionKey"))
        val gift = cart.getAsJsonArray("Gifts")?.map { it.asJsonObject }?.firstOrNull { it.str("Id") == body.text("GiftId") }
            ?: return@on error(404, "Brinde não encontrado.")
        val items = gift.getAsJsonArray("AvailableItems").map { it.asJsonObject }
        val item = items.firstOrNull { it.str("SkuId") == body.text("SkuId") } ?: return@on error(404, "Brinde não encontrado.")
        val selected = body.get("IsSelected")?.asBoolean == true
        items.forEach { it.addProperty("IsSelected", selected && it === item) }
        state.update(cart)
        answer(cart)
    }

    on("POST", "/cart/checkoutterms") { request ->
        val terms = body(request)
        if (terms.text("Email") == null) return@on error(400, "Informe seu e-mail.")
        state.terms[request.header("SessionKey").orEmpty()] = terms
        json(JsonObject().apply {
            addProperty("Code", 200)
            addProperty("Message", "Preferências registradas.")
        })
    }

    on("POST", "/cart/placeorder") { request ->
        val cart = state.cart(request.header("SessionKey"))
        state.notReady(cart)?.let { return@on error(400, it) }
        state.placeProblem(cart)?.let { (status, message) -> return@on error(status, message) }
        json(state.placeOrder(cart))
    }

    fun stores(postalCode: String) = state.stores.filter { postalCode.length == 8 && postalCode in it.str("From")!!..it.str("To")!! }

    fun store(json: JsonObject) = JsonObject().apply {
        addProperty("Id", json.str("Id"))
        addProperty("Name", json.str("Name"))
    }

    fun message(code: String, text: String) = JsonObject().apply {
        addProperty("CodeDescription", code)
        addProperty("Message", text)
    }

    // The stores that deliver to the postal code, and the address it names.
    on("GET", "/sellerwhitelabel/range/{code}") { request ->
        val postalCode = request.params.getValue("code").filter { it.isDigit() }
        val found = stores(postalCode)
        json(JsonObject().apply {
            addProperty("PostalCode", postalCode)
            account.postalCodes.getAsJsonObject(postalCode)?.let {
                addProperty("Street", it.str("Street"))
                addProperty("Neighbourhood", it.str("Neighborhood"))
                addProperty("City", "${it.str("City")}/${it.str("State")}")
            }
            add("Stores", JsonArray().apply { found.forEach { add(store(it)) } })
            add("ResponseMessageSwl", when {
                postalCode.length != 8 -> message("INVALIDPOSTALCODE", "CEP inválido.")
                found.isEmpty() -> message("NOTAVAILABLEPOSTALCODE", "Ainda não entregamos neste CEP.")
                else -> message("VALID", "Entregamos neste CEP.")
            })
        })
    }

    // The session's store: one that delivers to the postal code (without one, any store). A new
    // store empties the session's cart, whose prices were the old store's.
    on("POST", "/sellerwhitelabel/store") { request ->
        val body = body(request)
        val session = request.header("SessionKey").orEmpty()
        val store = state.stores.firstOrNull { it.str("Id") == body.text("StoreId") }
            ?: return@on json(message("INVALIDPOSTALCODE", "Loja não encontrada."))
        val postalCode = body.text("PostalCode")?.filter { it.isDigit() }.orEmpty()
        if (postalCode.isNotEmpty() && store !in stores(postalCode)) return@on json(message("NOTAVAILABLEPOSTALCODE", "${store.str("Name")} não entrega neste CEP."))
        if (state.storeOf.put(session, store.str("Id")!!).let { it != null && it != store.str("Id") }) {
            state.cart(session).add("Items", JsonArray())
            state.update(state.cart(session))
        }
        json(message("VALID", "Loja ${store.str("Name")} escolhida."))
    }
}
