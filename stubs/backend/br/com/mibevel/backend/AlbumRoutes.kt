package br.com.mibevel.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The album area's state (data/album.json): the event albums with their pages (photos or HTML), the
 * brands with their pages, the brands' products, the store's web pages and the PDF files by name
 * with their page count. albumRequests logs the album page requests.
 */
class AlbumState(data: JsonObject) {
    val albumPageSize = data["albumPageSize"].asInt
    val albums: List<JsonObject> = data.getAsJsonArray("albums").map { it.asJsonObject }
    val brands: List<JsonObject> = data.getAsJsonArray("brands").map { it.asJsonObject }
    val products: List<JsonObject> = data.getAsJsonArray("products").map { it.asJsonObject }
    val pages: Map<String, String> = data.getAsJsonObject("pages").entrySet().associate { it.key to it.value.asString }
    val pdfs: Map<String, Int> = data.getAsJsonArray("pdfs").associate { it.asJsonObject["name"].asString to it.asJsonObject["pages"].asInt }
    val albumRequests = mutableListOf<String>()
}

fun albumRoutes(server: BackendServer, state: AlbumState) = with(server) {
    // The albums of a type, 10 a page from page 0, as covers (no pages).
    on("GET", "/eventalbums") { request ->
        val type = request.query["type"]?.toIntOrNull()
        val page = request.query["page"]?.toIntOrNull() ?: 0
        val albums = state.albums.filter { it["Type"].asInt == type }.drop(page * 10).take(10)
        json(JsonObject().apply {
            add("Albums", JsonArray().apply {
                albums.forEach { album -> add(album.deepCopy().apply { remove("Photos"); remove("Type") }) }
            })
        })
    }

    // One page of an album's photos, with the album's total.
    on("GET", "/eventalbum/{id}") { request ->
        state.albumRequests += request.path + "?page=" + request.query["page"]
        val album = state.albums.firstOrNull { it["Id"].asString == request.params["id"] }
            ?: return@on error(404, "Álbum não encontrado.")
        val photos = album.getAsJsonArray("Photos")
        val page = request.query["page"]?.toIntOrNull() ?: 0
        json(album.deepCopy().apply {
            remove("Type")
            add("Photos", JsonArray().apply { photos.drop(page * state.albumPageSize).take(state.albumPageSize).forEach(::add) })
            addProperty("Total", photos.size())
        })
    }

    on("GET", "/brand/list") {
        json(JsonArray().apply {
            state.brands.filter { it["active"].asBoolean }.forEach { brand ->
                add(JsonObject().apply { add("id", brand["id"]); add("name", brand["name"]) })
            }
        })
    }

    // The products of a brand, each as one item with its images (before brand/{id}, which would match).
    on("GET", "/brand/products") { request ->
        json(JsonArray().apply {
            state.products.filter { it["brand"].asString.equals(request.query["name"], ignoreCase = true) }.forEach { product ->
                val images = JsonArray().apply {
                    product.getAsJsonArray("images").forEach { add(JsonObject().apply { add("imageUrl", it) }) }
                }
                add(JsonObject().apply {
                    add("items", JsonArray().apply { add(JsonObject().apply { add("images", images) }) })
                })
            }
        })
    }

    on("GET", "/brand/{id}") { request ->
        val brand = state.brands.firstOrNull { it["id"].asString == request.params["id"] }
            ?: return@on error(404, "Marca não encontrada.")
        json(JsonObject().apply { add("description", brand["description"]); add("imageUrl", brand["imageUrl"]) })
    }

    on("GET", "/pages/{name}") { request ->
        state.pages[request.params["name"]]?.let { BackendServer.Response(200, it.replace("{base}", baseUrl).toByteArray(), "text/html; charset=utf-8") }
            ?: error(404, "Página não encontrada.")
    }

    on("GET", "/pdf/{name}") { request ->
        val pages = state.pdfs[request.params["name"]] ?: return@on error(404, "Arquivo não encontrado.")
        BackendServer.Response(200, pdf(pages), "application/pdf")
    }
}

/** A PDF of blank A4 pages. */
private fun pdf(pages: Int): ByteArray {
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [${(0 until pages).joinToString(" ") { "${it + 3} 0 R" }}] /Count $pages >>"
    ) + List(pages) { "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>" }
    return pdfFile(objects)
}
