/*
 * Runs Service, ServiceFile and the Retrofit client against a JDK HttpServer on a free loopback
 * port that answers by path. The handler records each request's lower-cased headers and body in
 * received, so tests can read back what was sent. call waits on the main looper until the callback
 * stores a success string or an error. After each test the server and the application's request
 * queue are stopped.
 */
package br.com.mibevel.service

import android.provider.Settings
import br.com.mibevel.awaitMain
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    private lateinit var server: HttpServer
    private val received = mutableListOf<Pair<Map<String, String>, String>>()
    private lateinit var base: String

    @Before
    fun startServer() {
        // A device always has an ANDROID_ID; Robolectric's host leaves it unset
        Settings.Secure.putString(MibevelApplication.getInstance().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // Port 0 asks the system for a free port, which is read back from server.address.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val headers = exchange.requestHeaders.mapValues { it.value.first() }.mapKeys { it.key.lowercase() }
            received += headers to exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val (status, body) = when (exchange.requestURI.path) {
                "/ok" -> 200 to """{"Name":"ok"}"""
                "/denied" -> 401 to """{"Message":"Sessão expirada"}"""
                "/fail" -> 500 to """{"Message":"Estoque insuficiente"}"""
                "/file" -> 200 to "conteudo do arquivo"
                else -> 404 to ""
            }
            val bytes = body.toByteArray()
            // For an empty body, a length of -1 tells the server that no body follows, which is
            // what the 404 path sends.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() {
        server.stop(0)
        // Stopping the request queue keeps a request from running on into the next test.
        MibevelApplication.getInstance().requestQueue.stop()
    }

    private fun call(send: (ServiceCallback) -> Unit): Any {
        var answer: Any? = null
        send(object : ServiceCallback {
            // Each callback writes answer, which awaitMain polls until it is not null.
            override fun returnSuccess(stringReturn: String) { answer = stringReturn }
            override fun returnError(error: MibevelError) { answer = error }
        })
        return awaitMain { answer }
    }

    @Test
    fun postSendsBodyAndConfigHeaders() {
        // The session key set here is expected back in the sessionkey header.
        MibevelServiceConfig.sessionKey = "sessao-1"
        val answer = call { Service.post("$base/ok", mapOf("Email" to "ana@example.com"), it) }
        assertEquals("""{"Name":"ok"}""", answer)
        val (headers, body) = received.single()
        assertEquals("""{"Email":"ana@example.com"}""", body)
        assertEquals("mibevel-app-key", headers["x-api-key"])
        assertEquals("sessao-1", headers["sessionkey"])
        assertEquals("2", headers["mibevel-device-type"])
        assertEquals("mibevel", headers["mibevel-scope"])
        assertEquals("application/json", headers["content-type"])
    }

    @Test
    fun errorsAreMappedToCodes() {
        val failed = call { Service.get("$base/fail", it) } as MibevelError
        // A 500 response maps to code -1, keeping the HTTP status and the body's Message.
        assertEquals(-1, failed.code)
        assertEquals(500, failed.httpCode)
        assertEquals("Estoque insuficiente", failed.message)
        val progress = object : ServiceProgressCallback { override fun onProgress(progress: Float) {} }
        // The overload that takes a progress callback reports the same HTTP code.
        assertEquals(500, (call { Service.get("$base/fail", mapOf(), it, progress) } as MibevelError).httpCode)

        // A 401 response maps to code -1003.
        assertEquals(-1003, (call { Service.get("$base/denied", it) } as MibevelError).code)

        // With the server stopped, the next call cannot connect, which gives code -2.
        server.stop(0)
        assertEquals(-2, (call { Service.get("$base/ok", it) } as MibevelError).code)
    }

    @Test
    fun serviceFileWritesTheBodyOrFailsWithMinusFour() {
        val target = File(MibevelApplication.getInstance().cacheDir, "download.txt")
        var result: Any? = null
        val callback = object : ServiceFile.Callback {
            override fun onSuccess(file: File) { result = file }
            override fun onError(error: MibevelError) { result = error }
        }
        ServiceFile.get("$base/file", target, callback)
        assertEquals(target, awaitMain { result })
        assertEquals("conteudo do arquivo", target.readText())

        // Cleared so the check below sees only the second call's outcome.
        result = null
        // A path under /proc cannot be created, so writing fails with code -4; result is read
        // without waiting, so this error is delivered during the call.
        ServiceFile.get("$base/file", File("/proc/no/such/dir/file.txt"), callback)
        assertEquals(-4, (result as MibevelError).code)
    }

    @Test
    fun retrofitClientSendsTheSameHeaders() {
        MibevelServiceConfig.url = "$base/"
        // callFactory returns the client Retrofit was built with, so a plain request sent through
        // it carries the headers that client adds.
        val client = ServiceRetrofit.getRetrofit().callFactory()
        client.newCall(okhttp3.Request.Builder().url("$base/ok").build()).execute().close()
        val headers = received.single().first
        assertEquals("mibevel-app-key", headers["x-api-key"])
        // The device id is the ANDROID_ID put in startServer.
        assertEquals("device-1", headers["mibevel-device-id"])
        assertEquals("mibevel", headers["mibevel-scope"])
    }
}
