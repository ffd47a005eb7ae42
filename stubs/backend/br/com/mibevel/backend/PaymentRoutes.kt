/*
 * Turns each order's payment choice into the order's payment data, driven by the cart through the
 * hooks set up in the init block, and keeps the state behind the payment routes.
 */
package br.com.mibevel.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.roundToLong

/**
 * The payment of the carts and orders (data/payment.json): the payment types and their methods,
 * installments worked out from what is left to pay, vouchers, the clients' saved cards, cashback
 * wallets by client document, the chosen payments of each cart, the digital payments (Pix) of the
 * orders and their bank slips. A billing service: it only records what it is told and answers from
 * that; a test (or the backend's owner) marks a digital payment "finished" or "failed".
 */
class PaymentState(data: JsonObject, val cart: CartState, val account: AccountState) {
    val types: List<JsonObject> = data.getAsJsonArray("types").map { it.asJsonObject }
    val vouchers: JsonObject = data.getAsJsonObject("vouchers")
    val cards: MutableMap<String, MutableList<JsonObject>> =
        data.getAsJsonObject("cards").entrySet().associate { it.key to it.value.asJsonArray.map { c -> c.asJsonObject }.toMutableList() }.toMutableMap()
    val cashbackProvider: String = data.getAsJsonObject("cashback").str("Provider")!!
    val wallets: JsonObject = data.getAsJsonObject("cashback").getAsJsonObject("Wallets")
    private val pixMinutes = data["pixMinutes"].asLong

    /** The payments each cart (by its Id) chose: MethodId, Installment, Value, AccountId, DeadLines. */
    val payments = mutableMapOf<String, List<JsonObject>>()

    /** The digital payments by transaction id: Status (pending, finished, failed), ExpiresAt (ms), OrderId. */
    val digital = mutableMapOf<String, JsonObject>()

    init {
        cart.onUpdate = ::refresh
        cart.placeProblem = ::problem
        cart.onPlace = ::place
    }

    private fun cents(value: Double) = (value * 100).roundToLong()

    private fun email(cart: JsonObject): String? = cart.getAsJsonObject("Client")?.str("Email")?.lowercase()

    fun cardsOf(cart: JsonObject): MutableList<JsonObject>? = email(cart)?.let { cards.getOrPut(it) { mutableListOf() } }

    fun giftCards(cart: JsonObject): JsonArray = cart.getAsJsonObject("Payment")?.getAsJsonArray("GiftCards") ?: JsonArray()

    /** What the cart's payments pay: its total less its gift cards. */
    fun amount(cart: JsonObject): Double =
        maxOf(0.0, cart["Total"].asDouble - giftCards(cart).sumOf { it.asJsonObject["Value"].asDouble })

    private fun typeOf(methodId: Int): JsonObject? = types.firstOrNull { type -> type.getAsJsonArray("Methods").any { it.asJsonObject["Id"].asInt == methodId } }

    private fun installment(count: Int, amount: Double, deadLines: String? = null) = JsonObject().apply {
        addProperty("Count", count)
        addProperty("Value", Math.round(amount * 100 / count) / 100.0)
        addProperty("Total", amount)
        addProperty("Rate", 0)
        deadLines?.let { addProperty("DeadLines", it) }
    }

    /** Card types: 1x up to the most whose installment keeps the minimum value; promissory: one per deadline list. */
    private fun installments(type: JsonObject, amount: Double): JsonArray = JsonArray().apply {
        val deadLines = type.getAsJsonArray("DeadLines")
        when {
            deadLines != null -> deadLines.forEach { add(installment(it.asString.split("/").size, amount, it.asString)) }
            type.has("MaxInstallments") -> {
                val most = (amount / type["MinInstallmentValue"].asDouble).toInt().coerceIn(1, type["MaxInstallments"].asInt)
                (1..most).forEach { add(installment(it, amount)) }
            }
            else -> add(installment(1, amount))
        }
    }

    /**
     * The cart's payment as the app reads it, worked out again after every change of the cart: gift
     * cards within the total, the methods with their installments, the cards, the chosen payments
     * (dropped when they no longer add up) and the totals.
     */
    fun refresh(cart: JsonObject) {
        val payment = cart.getAsJsonObject("Payment") ?: JsonObject().also { cart.add("Payment", it) }
        var left = cart["Total"].asDouble
        giftCards(cart).map { it.asJsonObject }.forEach { card ->
            val value = minOf(card["Asked"]?.asDouble ?: card["Balance"].asDouble, card["Balance"].asDouble, left)
            card.addProperty("Value", value)
            left -= value
        }
        val amount = amount(cart)
        val list = JsonArray()
        val byType = JsonObject()
        types.forEach { type ->
            val methods = JsonArray().apply {
                type.getAsJsonArray("Methods").forEach { m ->
                    add(m.asJsonObject.deepCopy().apply { add("AvailableInstallments", installments(type, amount)) })
                }
            }
            list.add(JsonObject().apply {
                add("Type", type["Type"])
                add("Name", type["Name"])
                add("PaymentMethods", methods)
            })
            byType.add(type["Type"].asString, methods)
        }
        payment.add("AvailablePaymentMethodList", list)
        payment.add("AvailablePaymentMethods", byType)
        payment.add("CreditCards", JsonArray().apply { cardsOf(cart)?.forEach { add(it) } })

        val id = cart.str("Id")!!
        val chosen = payments[id]
        if (chosen != null && (chosen.size > 1 && cents(chosen.sumOf { it["Value"].asDouble }) != cents(amount) || amount == 0.0)) payments.remove(id)
        payment.add("SelectedPaymentMethods", JsonArray().apply {
            payments[id]?.forEach { p ->
                val type = typeOf(p["MethodId"].asInt)!!
                val value = if (payments[id]!!.size > 1) p["Value"].asDouble else amount
                add(type.getAsJsonArray("Methods").map { it.asJsonObject }.first { it["Id"].asInt == p["MethodId"].asInt }.deepCopy().apply {
                    add("SelectedInstallment", installment(p["Installment"].asInt, value, p.str("DeadLines")))
                })
            }
        })
        payment.addProperty("isFree", amount == 0.0 && cart.getAsJsonArray("Items").size() > 0)
        cart.getAsJsonObject("Totalizer").apply {
            addProperty("TotalOfGiftCardPayment", cart["Total"].asDouble - amount)
            addProperty("TotalOfMerchantSellerPayment", amount)
        }
    }

    /** Why the chosen payments can't be kept; null when they can. */
    fun invalid(cart: JsonObject, chosen: List<JsonObject>): String? {
        val amount = amount(cart)
        if (chosen.isEmpty() || chosen.size > 2) return "Escolha uma forma de pagamento."
        chosen.forEach { p ->
            val type = p.str("MethodId")?.toIntOrNull()?.let { typeOf(it) } ?: return "Forma de pagamento indisponível."
            val count = p["Installment"]?.asInt ?: 0
            val installment = installments(type, amount).map { it.asJsonObject }.firstOrNull { it["Count"].asInt == count } ?: return "Parcelamento indisponível."
            if (p.str("DeadLines") == null) installment.get("DeadLines")?.let { p.add("DeadLines", it) }
            if (type["Type"].asInt == 2) {
                val method = type.getAsJsonArray("Methods").map { it.asJsonObject }.first { it["Id"].asString == p.str("MethodId") }
                cardsOf(cart)?.firstOrNull { it.str("AccountId") == p.str("AccountId") && it["Brand"].asInt == method["Brand"].asInt }
                    ?: return "Escolha um cartão salvo da bandeira."
            }
        }
        if (chosen.size == 2 && (chosen.any { typeOf(it["MethodId"].asInt)!!["Type"].asInt != 2 || it["Value"].asDouble <= 0 } ||
                cents(chosen.sumOf { it["Value"].asDouble }) != cents(amount)))
            return "Os valores dos dois cartões devem somar o total da compra."
        return null
    }

    private fun selectedType(cart: JsonObject): Int? = payments[cart.str("Id")]?.firstOrNull()?.let { typeOf(it["MethodId"].asInt)!!["Type"].asInt }

    /** A cart can't be placed without its payment, nor with a bank slip for a delivery in under two days. */
    fun problem(cart: JsonObject): Pair<Int, String>? {
        if (amount(cart) > 0 && payments[cart.str("Id")] == null) return 400 to "Escolha a forma de pagamento."
        val soon = OffsetDateTime.now().plusDays(2)
        val windows = cart.getAsJsonObject("Shipping")?.getAsJsonArray("Freights")?.mapNotNull { it.asJsonObject.getAsJsonObject("SelectedDeliveryWindows") }.orEmpty()
        if (selectedType(cart) == 4 && windows.any { OffsetDateTime.parse(it.str("StartDateUtc")).isBefore(soon) })
            return 409 to "O <b>boleto</b> leva até 2 dias úteis para ser compensado, e a entrega escolhida é antes disso."
        return null
    }

    /** The order gets its payment data (and the products their skus); gift cards and cashback are spent. */
    fun place(cart: JsonObject, order: JsonObject) {
        val items = cart.getAsJsonArray("Items").map { it.asJsonObject }
        order.getAsJsonArray("Products").map { it.asJsonObject }.zip(items).forEach { (product, item) ->
            product.add("Skus", JsonArray().apply {
                add(JsonObject().apply {
                    add("Id", item["SkuId"])
                    add("Name", item["SkuName"])
                    add("Images", JsonArray().apply { item.get("Image")?.let { add(it) } })
                    add("Sellers", JsonArray().apply {
                        add(JsonObject().apply {
                            add("Id", item["SellerId"])
                            add("Quantity", item["Quantity"])
                            add("Price", item["Price"])
                        })
                    })
                })
            })
        }
        val id = order.str("OrderId")!!
        val chosen = payments.remove(cart.str("Id")).orEmpty()
        val type = chosen.firstOrNull()?.let { typeOf(it["MethodId"].asInt) }
        val data = JsonObject().apply { addProperty("Type", type?.get("Type")?.asInt?.let { if (it == -1) 2 else it } ?: 1) }
        when (data["Type"].asInt) {
            4 -> {
                val due = OffsetDateTime.now(ZoneId.of("America/Sao_Paulo")).plusDays(3).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
                data.addProperty("SuccessMessage", "Pague o boleto até $due para confirmar o pedido.")
                // A real bank slip's typeable line has 47 digits, some of them check digits
                // computed from the rest. This stub computes none: it joins the order id's digits
                // with fixed digits, pads with zeros to 47 and cuts there. Order id 123 gives
                // 12323790001 followed by 36 zeros.
                data.addProperty("BankSlipCode", (id.filter { it.isDigit() } + "23790001").padEnd(47, '0').take(47))
                data.addProperty("Url", "{base}order/$id/bankslip.pdf")
            }
            21 -> {
                val transaction = UUID.randomUUID().toString()
                val code = "00020126580014br.gov.bcb.pix0136${transaction}5204000053039865802BR5907MIBEVEL6009SAO PAULO62070503$id"
                val expires = Instant.now().plusSeconds(pixMinutes * 60)
                digital[transaction] = JsonObject().apply {
                    addProperty("Status", "pending")
                    addProperty("ExpiresAt", expires.toEpochMilli())
                    addProperty("OrderId", id)
                }
                order.add("PaymentAuthorizationAppCollection", JsonArray().apply {
                    add(JsonObject().apply {
                        add("AppPayload", JsonObject().apply {
                            addProperty("Code", code)
                            addProperty("QRCodeBase64Image", qrCode(code))
                            addProperty("ExpiresAt", expires.toString())
                            addProperty("PaymentId", id)
                            addProperty("TransactionId", transaction)
                        })
                    })
                })
                order.add("TransparentCheckout", JsonObject().apply {
                    addProperty("Type", 5)
                    addProperty("SellerMerchantName", "Mibevel")
                })
            }
            2 -> {
                order.addProperty("Status", "payment-approved")
                order.addProperty("StatusDescription", "Pagamento aprovado")
                data.addProperty("SuccessMessage", "Pagamento aprovado em " + chosen.joinToString(" e ") { p ->
                    "cartão final " + cardsOf(cart)!!.first { it.str("AccountId") == p.str("AccountId") }.str("CardNumber")!!.takeLast(4)
                } + ".")
            }
            11 -> {
                val method = type!!.getAsJsonArray("Methods").map { it.asJsonObject }.first { it["Id"].asInt == chosen[0]["MethodId"].asInt }
                data.addProperty("SuccessMessage", "Deposite o valor no ${method.str("Name")}, ${method.str("Account")}.")
            }
            18 -> data.addProperty("SuccessMessage", "Promissória com vencimentos em ${chosen[0].str("DeadLines")} dias.")
            else -> {
                order.addProperty("Status", "payment-approved")
                order.addProperty("StatusDescription", "Pagamento aprovado")
                data.addProperty("SuccessMessage", "Pago com vale-presente.")
            }
        }
        order.add("PaymentData", JsonArray().apply { add(data) })
        giftCards(cart).map { it.asJsonObject }.forEach { card ->
            if (card.str("Provider") == cashbackProvider) {
                wallets.getAsJsonObject(card.str("Id"))?.let { it.addProperty("Balance", it["Balance"].asLong - cents(card["Value"].asDouble)) }
            } else {
                vouchers.addProperty(card.str("RedemptionCode")!!, vouchers[card.str("RedemptionCode")].asDouble - card["Value"].asDouble)
            }
        }
        cart.getAsJsonObject("Payment")?.remove("GiftCards")
    }

    /** A picture for the code: a square of one colour taken from it (a device reads a real QR). */
    private fun qrCode(code: String): String {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(code.hashCode() and 0x7F7F7F)
            fillRect(0, 0, 64, 64)
            dispose()
        }
        return Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
    }

    fun order(id: String): JsonObject? = account.orders.values.flatten().firstOrNull { it.str("OrderId") == id }

    /** A one-page PDF with the order's number, total and bank slip code. */
    fun bankSlipPdf(order: JsonObject): ByteArray = pdf(listOf(
        "Boleto do pedido ${order.str("OrderId")}",
        "Total: R$ ${"%.2f".format(order["Total"].asDouble)}",
        order.getAsJsonArray("PaymentData")[0].asJsonObject.str("BankSlipCode").orEmpty()
    ))
}

fun paymentRoutes(server: BackendServer, state: PaymentState) = with(server) {

    fun answer(cart: JsonObject): BackendServer.Response {
        state.cart.update(cart)
        return json(cart)
    }

    // A voucher by its code, or the client's cashback (Id: the client's document) up to its balance;
    // not in use, it comes off the cart.
    on("POST", "/cart/payment/giftcard") { request ->
        val card = body(request)
        val cart = state.cart.cart(request.header("SessionKey"))
        val cashback = card.str("Provider") == state.cashbackProvider
        val kept = JsonArray().apply {
            state.giftCards(cart).filter { (it.asJsonObject.str("Provider") == state.cashbackProvider) != cashback }.forEach { add(it) }
        }
        if (card["IsInUse"]?.asBoolean == true) {
            kept.add(if (cashback) {
                val balance = state.wallets.getAsJsonObject(card.str("Id").orEmpty())?.get("Balance")?.asLong ?: 0
                val value = card["Value"]?.asDouble ?: 0.0
                if (value <= 0 || Math.round(value * 100) > balance) return@on error(400, "O valor é maior que o saldo de cashback.")
                JsonObject().apply {
                    addProperty("Id", card.str("Id"))
                    addProperty("RedemptionCode", card.str("RedemptionCode"))
                    addProperty("Provider", state.cashbackProvider)
                    addProperty("IsInUse", true)
                    addProperty("SpecialCard", true)
                    addProperty("Asked", value)
                    addProperty("Balance", balance / 100.0)
                }
            } else {
                val code = card.str("RedemptionCode")?.trim()?.uppercase().orEmpty()
                val balance = state.vouchers[code]?.asDouble?.takeIf { it > 0 } ?: return@on error(400, "Vale-presente inválido.")
                JsonObject().apply {
                    addProperty("Id", code)
                    addProperty("RedemptionCode", code)
                    addProperty("Provider", "vale")
                    addProperty("IsInUse", true)
                    addProperty("Balance", balance)
                }
            })
        }
        (cart.getAsJsonObject("Payment") ?: JsonObject().also { cart.add("Payment", it) }).add("GiftCards", kept)
        answer(cart)
    }

    on("POST", "/cart/payment") { request ->
        val cart = state.cart.cart(request.header("SessionKey"))
        val chosen = body(request).getAsJsonArray("Payments")?.map { it.asJsonObject }.orEmpty()
        state.invalid(cart, chosen)?.let { return@on error(400, it) }
        state.payments[cart.str("Id")!!] = chosen
        answer(cart)
    }

    // A card is kept with its last four digits only.
    on("POST", "/cart/payment/cards") { request ->
        val card = body(request)
        val cart = state.cart.cart(request.header("SessionKey"))
        val cards = state.cardsOf(cart) ?: return@on error(400, "Informe seus dados antes de salvar um cartão.")
        val number = card.str("CardNumber").orEmpty().filter { it.isDigit() }
        val due = Regex("(\\d\\d)/(\\d\\d)").matchEntire(card.str("DueDate").orEmpty())
        val brand = card["Brand"]?.asInt ?: 0
        if (number.length != 16 || due == null || card.str("HolderName").isNullOrBlank() ||
            state.types.none { type -> type.getAsJsonArray("Methods").any { it.asJsonObject["Brand"]?.asInt == brand } })
            return@on error(400, "Confira os dados do cartão.")
        cards.add(JsonObject().apply {
            addProperty("AccountId", UUID.randomUUID().toString())
            addProperty("CardNumber", number.takeLast(4))
            addProperty("HolderName", card.str("HolderName")!!.trim())
            addProperty("DueDate", due.value)
            addProperty("Brand", brand)
        })
        answer(cart)
    }

    on("DELETE", "/cart/payment/cards/{id}") { request ->
        val cart = state.cart.cart(request.header("SessionKey"))
        val id = request.params.getValue("id")
        if (state.cardsOf(cart)?.removeIf { it.str("AccountId") == id } != true) return@on error(404, "Cartão não encontrado.")
        if (state.payments[cart.str("Id")]?.any { it.str("AccountId") == id } == true) state.payments.remove(cart.str("Id"))
        answer(cart)
    }

    fun wallet(request: BackendServer.Request): JsonObject =
        state.wallets.getAsJsonObject(request.query["userExternalRefId"].orEmpty()) ?: JsonObject()

    on("GET", "/cart/cashback/digital-wallet") { request ->
        val wallet = wallet(request)
        json(JsonObject().apply {
            addProperty("balance_in_cents", wallet["Balance"]?.asLong ?: 0)
            addProperty("pending_balance_in_cents", wallet["Pending"]?.asLong ?: 0)
            addProperty("user_status", if (wallet.size() == 0) "inactive" else "active")
        })
    }

    on("GET", "/cart/cashback/expire-in-30-days") { request ->
        val wallet = wallet(request)
        val days = wallet["ExpireDays"]?.asLong ?: 30
        json(JsonObject().apply {
            addProperty("expire_cashback_amount", wallet["ExpireAmount"]?.asLong ?: 0)
            addProperty("expire_days", days)
            addProperty("expire_at", OffsetDateTime.now(ZoneId.of("America/Sao_Paulo")).plusDays(days).toLocalDate().toString())
            addProperty("expire_cashback_program_ref_id", "cashback")
            addProperty("expire_operation_id", 1)
        })
    }

    // What of the balance to apply the order can take.
    on("POST", "/cart/cashback/simulate-payment") { request ->
        val body = body(request)
        val balance = state.wallets.getAsJsonObject(body.str("user_ref_id").orEmpty())?.get("Balance")?.asLong ?: 0
        json(JsonObject().apply {
            addProperty("applicable_balance_in_cents", minOf(balance, body["cashback_balance_to_apply_in_cents"].asLong, body["order_amount_in_cents"].asLong))
        })
    }

    // A Pix past its time has failed.
    on("GET", "/payment/digital/status") { request ->
        val payment = state.digital[request.query["transactionId"]] ?: return@on error(404, "Pagamento não encontrado.")
        if (payment.str("Status") == "pending" && payment["ExpiresAt"].asLong < System.currentTimeMillis()) payment.addProperty("Status", "failed")
        if (payment.str("Status") == "finished") state.order(payment.str("OrderId")!!)?.apply {
            addProperty("Status", "payment-approved")
            addProperty("StatusDescription", "Pagamento aprovado")
        }
        json(JsonObject().apply { add("Status", payment["Status"]) })
    }

    on("POST", "/order/{id}/bankslip") { request ->
        val order = state.order(request.params.getValue("id")) ?: return@on error(404, "Pedido não encontrado.")
        val data = order.getAsJsonArray("PaymentData")?.firstOrNull()?.asJsonObject
        if (data?.get("Type")?.asInt != 4) return@on error(400, "Este pedido não é pago com boleto.")
        data.addProperty("PdfUrl", "{base}order/${order.str("OrderId")}/bankslip.pdf")
        json(order)
    }

    on("GET", "/order/{id}/bankslip.pdf") { request ->
        val order = state.order(request.params.getValue("id"))?.takeIf { it.getAsJsonArray("PaymentData")?.firstOrNull()?.asJsonObject?.get("Type")?.asInt == 4 }
            ?: return@on error(404, "Boleto não encontrado.")
        BackendServer.Response(200, state.bankSlipPdf(order), "application/pdf")
    }
}
