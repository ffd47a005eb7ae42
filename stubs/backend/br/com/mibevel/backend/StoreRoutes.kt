package br.com.mibevel.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.roundToLong

/**
 * The store card and blog (data/store.json): card holders with their dependents, card number and
 * limits; installments (due dates in days from today); payments with their debit transactions, which
 * a payment run creates and settles; the debit cards the issuer declines; the blog's news.
 */
class StoreState(data: JsonObject) {
    val holders: List<JsonObject> = data.getAsJsonArray("holders").map { it.asJsonObject }
    val installments: List<JsonObject> = data.getAsJsonArray("installments").map { it.asJsonObject }
    val payments = mutableListOf<JsonObject>()
    val declinedCards: List<String> = data.getAsJsonArray("declinedCards").map { it.asString }
    val news: List<JsonObject> = data.getAsJsonArray("news").map { it.asJsonObject }

    /** Debit card numbers by transaction, and the transactions the issuer's page has authenticated. */
    val debitCards = mutableMapOf<String, String>()
    val authenticated = mutableSetOf<String>()

    init {
        data.getAsJsonArray("payments").forEach { p ->
            val item = p.asJsonObject
            val ids = item.getAsJsonArray("InstallmentIds").map { it.asString }
            val at = LocalDateTime.now().minusDays(item["DaysAgo"].asLong)
            val payment = newPayment(item["PaymentOrderId"].asString, item["ClientId"].asString, null, installments.filter { it.str("InstallmentId") in ids }, at,
                item["CardNumber"].asString, item["Brand"].asString, "")
            settle(payment, true, at.plusMinutes(3))
            payments += payment
        }
    }

    fun holder(id: String?) = holders.firstOrNull { it.str("ClientId") == id }

    /** An installment as the app reads it: due date, late days, interest and total from today. */
    fun view(installment: JsonObject): JsonObject = installment.deepCopy().apply {
        val due = LocalDate.now().plusDays(get("DueInDays").asLong)
        val late = maxOf(0L, ChronoUnit.DAYS.between(due, LocalDate.now()))
        val value = get("Value").asDouble
        // 2% fine and 0.033% a day once late.
        val interest = if (late > 0) cents(value * (0.02 + 0.00033 * late)) else 0.0
        remove("DueInDays")
        addProperty("DueDate", due.format(DAY))
        addProperty("LateDays", late)
        addProperty("InterestValue", interest)
        addProperty("DiscountValue", 0.0)
        addProperty("Total", cents(value + interest))
        addProperty("Paid", has("Paid") && get("Paid").asBoolean)
        addProperty("Pending", has("Pending") && get("Pending").asBoolean)
    }

    fun newPayment(id: String, clientId: String, dependentId: String?, items: List<JsonObject>, at: LocalDateTime, card: String, brand: String, redirect: String): JsonObject {
        val views = items.map { view(it) }
        val total = cents(views.sumOf { it["Total"].asDouble })
        // A payment of one dependent's installments is that dependent's.
        val owner = items.map { it.str("DependentId") }.distinct().singleOrNull() ?: dependentId
        val transactionId = "t-" + id.removePrefix("p-")
        debitCards[transactionId] = card
        val debit = JsonObject().apply {
            addProperty("NumberCard", "**** **** **** " + card.takeLast(4))
            addProperty("Flag", brand)
            addProperty("UrlAuthentication", if (redirect.isEmpty()) "" else redirect.substringBeforeLast("/") + "/authentication?transactionId=$transactionId")
            addProperty("UrlRedrect", redirect)
        }
        val transaction = JsonObject().apply {
            addProperty("TransactionId", transactionId)
            addProperty("IssuanceDate", at.format(ISO))
            addProperty("PaymentId", id)
            addProperty("Type", "Débito")
            addProperty("Gateway", "Emissor")
            addProperty("Value", total)
            add("Debit", debit)
        }
        return JsonObject().apply {
            addProperty("PaymentOrderId", id)
            addProperty("StoreId", "loja-online")
            addProperty("ClientId", clientId)
            addProperty("DependentId", owner)
            addProperty("Total", total)
            addProperty("NumberInstallments", views.size)
            addProperty("IssuanceDate", at.format(MINUTE))
            add("Installments", JsonArray().apply { views.forEach { add(it) } })
            add("Transactions", JsonArray().apply { add(transaction) })
            status(this, 0, "Pendente", 0, "Aguardando autenticação")
        }
    }

    /** Settles a pending payment: paid when approved, else canceled; its installments leave pending. */
    fun settle(payment: JsonObject, approved: Boolean, at: LocalDateTime) {
        val views = payment.getAsJsonArray("Installments").map { it.asJsonObject }
        val ids = views.map { it.str("InstallmentId") }
        (views + installments.filter { it.str("InstallmentId") in ids }).forEach {
            it.addProperty("Pending", false)
            it.addProperty("Paid", approved)
        }
        payment.addProperty("ProcessDate", at.format(MINUTE))
        val transaction = payment.getAsJsonArray("Transactions")[0].asJsonObject
        if (approved) {
            status(payment, 1, "Pago", 2, "Aprovada")
            val number = transaction.str("TransactionId")!!.filter { it.isDigit() }.padStart(8, '0')
            transaction.addProperty("ReceivingDate", at.format(ISO))
            transaction.getAsJsonObject("Debit").apply {
                addProperty("TransactionNumber", number)
                addProperty("Nsu", number.reversed())
                addProperty("Autorization", "A" + number.takeLast(5))
                addProperty("ReturnCode", "00")
            }
        } else {
            status(payment, 2, "Cancelado", 3, "Negada")
            transaction.getAsJsonObject("Debit").addProperty("ReturnCode", "05")
        }
    }

    private fun status(payment: JsonObject, code: Int, text: String, transactionCode: Int, transactionText: String) {
        payment.addProperty("StatusPayment", code)
        payment.addProperty("StatusPaymentDescription", text)
        payment.getAsJsonArray("Transactions")[0].asJsonObject.apply {
            addProperty("TransactionStatus", transactionCode)
            addProperty("TransactionStatusDescription", transactionText)
        }
    }

    companion object {
        val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        val MINUTE: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
        val ISO: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

        fun cents(value: Double) = (value * 100).roundToLong() / 100.0
    }
}

fun storeRoutes(server: BackendServer, state: StoreState) = with(server) {

    on("GET", "/card/authenticate/") { request ->
        val digits = { s: String? -> s.orEmpty().filter { it.isDigit() } }
        val holder = state.holders.firstOrNull {
            it.str("Document") == digits(request.query["cpf"]) && it.str("CardNumber") == digits(request.query["cardNumber"])
        } ?: return@on error(400, "CPF ou número do cartão não conferem.")
        json(JsonObject().apply {
            addProperty("ClientId", holder.str("ClientId"))
            addProperty("CardId", holder.str("CardId"))
            addProperty("Name", holder.str("Name"))
            add("Dependents", JsonArray().apply {
                holder.getAsJsonArray("Dependents").forEach { d ->
                    add(JsonObject().apply {
                        addProperty("ClientId", holder.str("ClientId"))
                        addProperty("DependentId", d.asJsonObject.str("DependentId"))
                        addProperty("Name", d.asJsonObject.str("Name"))
                    })
                }
            })
        })
    }

    on("GET", "/card/extract") { request ->
        val holder = state.holder(request.query["clientId"]) ?: return@on error(404, "Cliente não encontrado.")
        val mine = state.installments.filter { it.str("ClientId") == holder.str("ClientId") }.map { state.view(it) }
        // Grouped by person: a dependent under its DependentId, the holder under its ClientId.
        fun totals(target: JsonObject, items: List<JsonObject>) = target.apply {
            val open = items.filter { !it["Paid"].asBoolean }
            val (late, next) = open.partition { it["LateDays"].asInt > 0 }
            addProperty("TotalInstallmentsLate", late.size)
            addProperty("TotalInstallmentsNext", next.size)
            addProperty("TotalAmountLate", StoreState.cents(late.sumOf { it["Total"].asDouble }))
            addProperty("TotalAmountNext", StoreState.cents(next.sumOf { it["Total"].asDouble }))
        }
        val groups = JsonObject()
        mine.groupBy { it.str("DependentId") ?: it.str("ClientId")!! }.forEach { (person, items) ->
            val open = items.filter { !it["Paid"].asBoolean }
            groups.add(person, totals(JsonObject(), items).apply {
                add("Installments", JsonObject().apply {
                    add("Late", JsonArray().apply { open.filter { it["LateDays"].asInt > 0 }.forEach { add(it) } })
                    add("Next", JsonArray().apply { open.filter { it["LateDays"].asInt == 0 }.forEach { add(it) } })
                    add("Paid", JsonArray().apply { items.filter { it["Paid"].asBoolean }.forEach { add(it) } })
                })
            })
        }
        json(totals(JsonObject(), mine).apply { add("Installments", groups) })
    }

    on("GET", "/card/creditLimit") { request ->
        val id = request.query["clientId"]
        val holder = if (request.query["isClient"] == "true") state.holder(id) else null
        val dependent = if (holder == null) state.holders.flatMap { h -> h.getAsJsonArray("Dependents").map { it.asJsonObject } }.firstOrNull { it.str("DependentId") == id } else null
        val limit = (holder ?: dependent ?: return@on error(404, "Cartão não encontrado."))["Limit"].asDouble
        val used = state.installments.filter {
            !(it.has("Paid") && it["Paid"].asBoolean) && if (holder != null) it.str("ClientId") == id else it.str("DependentId") == id
        }.sumOf { it["Value"].asDouble }
        json(JsonObject().apply {
            addProperty("Limit", limit)
            addProperty("Used", StoreState.cents(used))
            addProperty("Available", StoreState.cents(limit - used))
        })
    }

    on("POST", "/card/payments") { request ->
        val body = request.json?.asJsonObject ?: return@on error(400, "Pedido inválido.")
        val filter = body.getAsJsonObject("FilterUsers")
        val status = body.get("StatusPayment")?.takeUnless { it.isJsonNull }?.asInt
        val page = body.get("Page")?.asInt ?: 1
        val list = state.payments.filter { p ->
            p.str("ClientId") == body.str("ClientId") &&
                (status == null || p["StatusPayment"].asInt == status) &&
                (filter == null || filter.str("DependentId") != null && p.str("DependentId") == filter.str("DependentId") ||
                    filter.str("DependentId") == null && (filter.get("All")?.asBoolean == true || p.str("DependentId") == null))
        }.sortedByDescending { LocalDateTime.parse(it.str("IssuanceDate"), StoreState.MINUTE) }
        json(JsonObject().apply { add("Payments", JsonArray().apply { list.drop((page - 1) * PAGE).take(PAGE).forEach { add(it) } }) })
    }

    on("POST", "/card/payments/newprocess") { request ->
        val body = request.json?.asJsonObject ?: return@on error(400, "Pedido inválido.")
        val holder = state.holder(body.str("ClientId")) ?: return@on error(404, "Cliente não encontrado.")
        val ids = body.getAsJsonArray("Installments")?.map { it.asJsonObject.str("InstallmentId") }.orEmpty()
        val items = state.installments.filter { it.str("InstallmentId") in ids && it.str("ClientId") == holder.str("ClientId") }
        val debit = body.getAsJsonObject("Debit")
        val card = debit?.str("CardNumber").orEmpty().filter { it.isDigit() }
        when {
            ids.isEmpty() || items.size != ids.size -> return@on error(400, "Escolha ao menos uma parcela do seu cartão.")
            items.any { it.has("Paid") && it["Paid"].asBoolean } -> return@on error(400, "Alguma das parcelas escolhidas já foi paga.")
            items.any { it.has("Pending") && it["Pending"].asBoolean } -> return@on error(400, "Alguma das parcelas escolhidas já está em um pagamento em processamento.")
            card.length != 16 -> return@on error(400, "Número do cartão de débito inválido.")
        }
        items.forEach { it.addProperty("Pending", true) }
        val id = "p-%04d".format(5001 + state.payments.size)
        val payment = state.newPayment(id, holder.str("ClientId")!!, body.str("DependentId"), items, LocalDateTime.now(), card, debit!!.str("Brand").orEmpty(), "${baseUrl}card/debit/return")
        state.payments += payment
        json(JsonObject().apply {
            add("PaymentOrder", payment)
            add("Transaction", payment.getAsJsonArray("Transactions")[0])
        })
    }

    // The card issuer's authentication page: it authenticates the transaction (unless the issuer
    // declines the card) and sends the browser on to the return address the app waits for.
    on("GET", "/card/debit/authentication") { request ->
        val transaction = request.query["transactionId"].orEmpty()
        val card = state.debitCards[transaction] ?: return@on error(404, "Transação não encontrada.")
        if (card !in state.declinedCards) state.authenticated += transaction
        val next = "${baseUrl}card/debit/return?transactionId=$transaction"
        val page = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=$next\"></head>" +
            "<body><p>Autenticando o pagamento com o emissor do cartão…</p><script>location.replace('$next')</script></body></html>"
        BackendServer.Response(200, page.toByteArray(), "text/html; charset=utf-8")
    }

    on("GET", "/card/payments/processpayment") { request ->
        val payment = state.payments.firstOrNull { it.str("PaymentOrderId") == request.query["paymentOrderId"] }
            ?: return@on error(404, "Pagamento não encontrado.")
        if (payment["StatusPayment"].asInt != 0) return@on error(400, "Este pagamento já foi processado.")
        val transaction = payment.getAsJsonArray("Transactions")[0].asJsonObject.str("TransactionId")
        val approved = transaction in state.authenticated
        state.settle(payment, approved, LocalDateTime.now())
        if (approved) json(payment) else error(400, "Pagamento não autorizado pelo emissor do cartão.")
    }

    on("GET", "/card/payments/get/receipt") { request ->
        val payment = state.payments.firstOrNull {
            it.str("PaymentOrderId") == request.query["paymentOrderId"] && it.str("ClientId") == request.query["clientId"] && it["StatusPayment"].asInt == 1
        } ?: return@on error(404, "Comprovante não encontrado.")
        val transaction = payment.getAsJsonArray("Transactions")[0].asJsonObject
        val lines = listOf(
            "Comprovante de pagamento - cartão da loja",
            "Pagamento ${payment.str("PaymentOrderId")} em ${payment.str("ProcessDate")}",
            "Cliente: ${state.holder(payment.str("ClientId"))?.str("Name")}",
        ) + payment.getAsJsonArray("Installments").map {
            val i = it.asJsonObject
            "Parcela ${i["InstallmentNumber"].asInt}/${i["NumberOfInstallments"].asInt} loja ${i["StoreNumber"].asInt} venc. ${i.str("DueDate")}: R$ %.2f".format(BRAZIL, i["Total"].asDouble)
        } + listOf(
            "Total pago: R$ %.2f".format(BRAZIL, payment["Total"].asDouble),
            "Cartão ${transaction.getAsJsonObject("Debit").str("NumberCard")} - autorização ${transaction.getAsJsonObject("Debit").str("Autorization")}"
        )
        BackendServer.Response(200, pdf(lines), "application/pdf")
    }

    on("GET", "/blog/get") { request ->
        val page = request.query["page"]?.toIntOrNull() ?: 1
        val size = request.query["size"]?.toIntOrNull() ?: 10
        json(JsonArray().apply {
            state.news.drop((page - 1) * size).take(size).forEach { n ->
                add(JsonObject().apply {
                    addProperty("DateGMT", LocalDate.now().minusDays(n["DaysAgo"].asLong).atTime(9, 0).format(StoreState.ISO))
                    addProperty("Title", n.str("Title"))
                    addProperty("Author", n.str("Author"))
                    addProperty("Link", n.str("Link"))
                    addProperty("UrlImage", n.str("Image")?.let { "${baseUrl}icons/$it.png" })
                })
            }
        })
    }
}

private const val PAGE = 20
private val BRAZIL = Locale("pt", "BR")

/** A one-page PDF with one line of text each (the card receipts and the bank slips). */
internal fun pdf(lines: List<String>): ByteArray {
    val text = lines.mapIndexed { i, line ->
        val escaped = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
        "BT /F1 11 Tf 40 ${800 - 18 * i} Td ($escaped) Tj ET"
    }.joinToString("\n")
    return pdfFile(listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        "<< /Length ${text.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$text\nendstream"
    ))
}
