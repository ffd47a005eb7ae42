/*
 * Runs HTTP GET requests on OkHttp, each on a freshly built client whose interceptor wraps the
 * response body so that reading it reports download progress. get registers the client in a shared
 * list, enqueues the call with a tag and returns that tag. The enqueue callback unregisters the
 * client, reads the body and posts the outcome to the main looper. cancel walks the registered
 * clients and cancels calls carrying a given tag.
 */
package br.com.mibevel.service

import android.os.Handler
import br.com.mibevel.provider.model.MibevelError
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object ServiceWithProgress {
    /**
     * Holds the clients whose calls have not yet reached onFailure or onResponse, so cancel can
     * only reach calls of clients in this list. A copy-on-write list lets cancel iterate while
     * network threads add and remove clients.
     */
    private val clients: MutableList<OkHttpClient> by lazy { CopyOnWriteArrayList<OkHttpClient>() }

    @JvmStatic
    fun get(url: String, header: Map<String, String>?, callback: ServiceCallback, progress: ServiceProgressCallback, tag: String? = null): String {
        val client = OkHttpClient.Builder()
                .addInterceptor { chain: Interceptor.Chain ->
                    val response = chain.proceed(chain.request())
                    // Replacing the body here means the string() read in onResponse pulls bytes
                    // through ProgressResponseBody, so onProgress fires on that network thread
                    // rather than through the handler.
                    return@addInterceptor response.newBuilder()
                            .body(ProgressResponseBody(response.body()!!, progress))
                            .build()
                }
                .build()

        val headerBuilder = Headers.Builder()
        header?.entries?.forEach {
            headerBuilder.add(it.key, it.value)
        }

        clients.add(client)
        // The returned identifier is the caller's tag, or a random UUID when none is given, and
        // cancel must be passed this same string.
        var identifier = tag
        if(identifier == null)
            identifier = UUID.randomUUID().toString()
        val request = Request.Builder()
                .url(url)
                .headers(headerBuilder.build())
                .tag(identifier)
                .build()

        // Results are posted to the main looper so that callbacks run on the UI thread.
        val handler = Handler(MibevelApplication.getInstance().mainLooper)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                clients.remove(client)
                val error = MibevelError()
                // Code -2 marks a transport failure with no HTTP response, which includes a call
                // cancelled through cancel.
                error.setCode(-2)
                handler.post { callback.returnError(error) }
            }

            override fun onResponse(call: Call, response: Response) {
                clients.remove(client)

                // An error status, such as 404 or 500, is an error even when it has a body.
                if (!response.isSuccessful) {
                    response.close()
                    val error = MibevelError()
                    // Code -1 carries the HTTP status in httpCode, and the body is closed without
                    // being read.
                    error.setCode(-1)
                    error.httpCode = response.code()
                    handler.post { callback.returnError(error) }
                    return
                }

                val responseBodyString = response.body()?.string()

                if (responseBodyString == null) {
                    val error = MibevelError()
                    // Code -3 covers a successful status that came with no body.
                    error.setCode(-3)
                    handler.post { callback.returnError(error) }
                    return
                }

                handler.post { callback.returnSuccess(responseBodyString) }
            }
        })

        return identifier
    }

    @JvmStatic
    fun cancel(tag: String) {
        // Both queued and running calls are checked, because a call moves from the queue to
        // running once the dispatcher starts it. Tags that are not Strings never match.
        clients.forEach { client ->
            client.dispatcher().queuedCalls().forEach { call ->
                if (call.request().tag() is String && call.request().tag() == tag) {
                    call.cancel()
                }
            }
            client.dispatcher().runningCalls().forEach { call ->
                if (call.request().tag() is String && call.request().tag() == tag) {
                    call.cancel()
                }
            }
        }
    }

    // Wraps a response body and reports the fraction of bytes read so far.
    internal class ProgressResponseBody(private val body: ResponseBody, private val callback: ServiceProgressCallback) : ResponseBody() {
        private val bufferedSource: BufferedSource by lazy {
            Okio.buffer(object: ForwardingSource(body.source()) {
                // This counter lives with the single lazily built source, so it keeps growing
                // across all reads of the body.
                private var totalReaded = 0.toLong()

                override
                fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    // read returns -1 at the end of the stream, and the max keeps the total from
                    // dropping. With a contentLength of 1000 and 250 bytes read so far, onProgress
                    // gets 0.25. When the length is unknown (-1) or zero, no progress is reported.
                    totalReaded += Math.max(0, bytesRead)

                    if (body.contentLength() > 0) callback.onProgress(totalReaded.toFloat() / body.contentLength())

                    return bytesRead
                }
            })
        }

        override fun contentType(): MediaType? {
            return body.contentType()
        }

        override fun contentLength(): Long {
            return body.contentLength()
        }

        override fun source(): BufferedSource {
            return bufferedSource
        }
    }
}
