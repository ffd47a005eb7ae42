package br.com.mibevel.backend

import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.UUID
import javax.imageio.ImageIO

/**
 * The start's state (data/start.json): the store preference with its configuration, the theme, the
 * homes by id and the clients with their passwords. Tests change it to take other branches.
 */
class StartState(data: JsonObject) {
    val storePreference: JsonObject = data.getAsJsonObject("storePreference")
    val configuration: JsonObject get() = storePreference.getAsJsonObject("Configuration")
    val theme: JsonObject = data.getAsJsonObject("theme")
    val homes: JsonObject = data.getAsJsonObject("homes")
    val clients: MutableList<JsonObject> = data.getAsJsonArray("clients").map { it.asJsonObject }.toMutableList()

    /** Tokens handed out by the login, each to its client's e-mail. */
    val tokens = mutableMapOf<String, String>()
}

fun startRoutes(server: BackendServer, state: StartState) = with(server) {
    on("GET", "/storepreference") { json(state.storePreference) }

    on("GET", "/storepreference/theme") { json(state.theme) }

    on("GET", "/storepreference/home") { request ->
        state.homes.getAsJsonObject(request.query["id"] ?: "")?.let { json(it) }
            ?: error(404, "Página não encontrada.")
    }

    on("POST", "/client/login") { request ->
        val body = request.json?.asJsonObject
        val email = body?.get("Email")?.asString
        val client = state.clients.firstOrNull {
            it["Email"].asString.equals(email, ignoreCase = true) && it.has("Password") && it["Password"].asString == body?.get("Password")?.asString
        } ?: return@on error(400, "E-mail ou senha incorretos.")
        // A blocked client (account issue) unblocks with a PIN: 423 tells the app to ask for one.
        if (client.get("Blocked")?.asBoolean == true) return@on error(423, "Sua conta está bloqueada. Desbloqueie-a com o código que enviaremos para o seu e-mail.")
        val token = UUID.randomUUID().toString()
        state.tokens[token] = client["Email"].asString
        json(client.deepCopy().apply {
            remove("Password")
            addProperty("Token", token)
            addProperty("CookieExpiresIn", 3600)
        })
    }

    // Menu icons and banners: a square of one colour, taken from the name.
    on("GET", "/icons/{name}") { request ->
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(request.params.getValue("name").hashCode() and 0xB0B0B0)
            fillRect(0, 0, 48, 48)
            dispose()
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        BackendServer.Response(200, png, "image/png")
    }
}
