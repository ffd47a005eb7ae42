package br.com.mibevel.backend

import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Stands in for the store's REST backend, which can't be had here: a JDK HTTP server on the loopback
 * address. Each area keeps its state in memory, loaded from data/<area>.json, registers its routes
 * in its own file (one line below) and computes every answer from that state and the request.
 */
class BackendServer {

    class Request(
        val method: String,
        val path: String,
        val params: Map<String, String>,
        val query: Map<String, String>,
        private val headers: Map<String, String>,
        val body: String
    ) {
        val json: JsonElement? by lazy { if (body.isBlank()) null else JsonParser.parseString(body) }

        fun header(name: String): String? = headers[name.lowercase()]
    }

    class Response(val status: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: (Request) -> Response)

    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null

    /** The server's base URL, ending in "/"; set by start(). */
    var baseUrl = ""
        private set

    val start = StartState(load("start"))
    val store = StoreState(load("store"))
    val account = AccountState(load("account"), start)
    val product = ProductState(load("product"))
    val cart = CartState(load("cart"), product, account)
    val environment = EnvironmentState(load("dialogs"))
    val album = AlbumState(load("album"))
    val payment = PaymentState(load("payment"), cart, account)
    val subscription = SubscriptionState(load("subscription"), cart)
    val favorites = FavoriteState(load("favorites"), account, product)

    init {
        startRoutes(this, start)
        storeRoutes(this, store)
        accountRoutes(this, account)
        cartRoutes(this, cart, account)
        searchRoutes(this, product)
        environmentRoutes(this, environment, start)
        albumRoutes(this, album)
        paymentRoutes(this, payment)
        subscriptionRoutes(this, subscription)
        favoriteRoutes(this, favorites)
    }

    /** Registers a handler; `{name}` in the path matches one segment, handed over in Request.params. */
    fun on(method: String, path: String, handler: (Request) -> Response) {
        val names = mutableListOf<String>()
        val pattern = Regex(path.replace(Regex("\\{(\\w+)\\}")) { names += it.groupValues[1]; "([^/]+)" })
        routes += Route(method, pattern, names, handler)
    }

    /** Starts on a free port and points the app's service URLs at it. */
    fun start(): BackendServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}/api/"
        MibevelServiceConfig.url = baseUrl
        MibevelServiceConfig.integration = baseUrl
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val response = try {
            synchronized(this) { route(exchange) }
        } catch (e: Exception) {
            error(500, e.toString())
        }
        exchange.responseHeaders.add("Content-Type", response.type)
        exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        exchange.responseBody.use { it.write(response.body) }
    }

    private fun route(exchange: HttpExchange): Response {
        // The app builds URLs as "$url/path" on a base that ends in "/": hence the "api" prefix, as
        // a target "//x" would read as host x with no path.
        val path = exchange.requestURI.path.removePrefix("/api").replace(Regex("/+"), "/")
        val method = exchange.requestMethod
        for (route in routes) {
            val match = route.pattern.matchEntire(path) ?: continue
            if (route.method != method) continue
            val request = Request(
                method, path,
                route.names.zip(match.groupValues.drop(1)).toMap(),
                decode(exchange.requestURI.rawQuery),
                exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() },
                exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            )
            return route.handler(request)
        }
        return error(404, "Caminho desconhecido: $method $path")
    }

    private fun decode(query: String?): Map<String, String> =
        query.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    /**
     * A JSON answer; "{base}" in the data stands for this server's base URL, "{host}" for this server
     * as another host (localhost, a sales channel's), with the base path.
     */
    fun json(body: Any, status: Int = 200): Response {
        val text = if (body is JsonElement) body.toString() else Gson().toJson(body)
        return Response(status, text.replace("{base}", baseUrl).replace("{host}", baseUrl.replace("http://127.0.0.1", "localhost")).toByteArray())
    }

    /** The request's JSON object body; none, or another JSON value, gives an empty object. */
    fun body(request: Request): JsonObject = request.json?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

    /** An error answer as Service.handleError reads it. */
    fun error(status: Int, message: String): Response =
        json(JsonObject().apply { addProperty("Message", message) }, status)

    private fun load(area: String): JsonObject =
        javaClass.classLoader!!.getResourceAsStream("data/$area.json")!!.reader(Charsets.UTF_8).use {
            JsonParser.parseReader(it).asJsonObject
        }
}

/** A PDF file of these objects (the first the catalog), with its cross-reference table. */
fun pdfFile(objects: List<String>): ByteArray {
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}
