/*
 * Wraps Volley for the app's JSON HTTP calls. Each public verb method picks a method constant and
 * a body, then hands off to the private request, which builds a StringRequestWithHeader with fixed
 * headers, a UTF-8 body and a JSON content type, sets a single-attempt retry policy and queues it
 * on the application's queue. A success passes the raw response string to the ServiceCallback, and
 * a failure goes through handleError to become a MibevelError. Response headers reach the optional
 * HeaderCallback.
 */
package br.com.mibevel.service

import android.util.Log

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.tempcode.CookieUtils

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.error.NetworkError
import com.android.volley.error.TimeoutError
import com.android.volley.error.VolleyError
import com.google.gson.Gson

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import kotlin.text.Charsets

@Suppress("unused")
/**
 * Service Request
 */
object Service {
    /**
     * Shared tag for every request that request() queues.
     */
    private const val tag_request = "json_obj_req"
    private val TAG = Service::class.java.simpleName

    /**
     * Getting header
     */
    @JvmStatic
    val header: HashMap<String, String>
        get() {
            // A new map is built on each read, so a caller that keeps it sees the config as it was
            // then. The five base headers are always present, with a null session key sent as an
            // empty string; every other header is added only when its value is non-null and
            // non-empty.
            val params = HashMap<String, String>()
            params["x-api-key"] = MibevelServiceConfig.apiKey
            params["mibevel-device-type"] = "2"
            params["mibevel-device-id"] = MibevelServiceConfig.deviceId
            params["SessionKey"] = MibevelServiceConfig.sessionKey ?: ""
            params["mibevel-app-version"] = MibevelServiceConfig.versionName

            MibevelServiceConfig.scope?.let { scope ->
                if (scope.isNotEmpty()) params["mibevel-scope"] = scope
            }

            MibevelServiceConfig.salesChannel?.let {
                it.channel?.let { channel ->
                    if (channel.isNotEmpty()) params["mibevel-saleschannel"] = channel
                }
            }

            MibevelServiceConfig.whiteLabelId?.let { whiteLabelId ->
                if (whiteLabelId.isNotEmpty()) params["mibevel-whitelabel-id"] = whiteLabelId
            }

            MibevelServiceConfig.whiteLabelSelectedPostalCode?.let { whiteLabelSelectedPostalCode ->
                if (whiteLabelSelectedPostalCode.isNotEmpty()) params["mibevel-selected-postalcode"] = whiteLabelSelectedPostalCode
            }

            MibevelServiceConfig.deliveryInfo?.let { deliveryInfo ->
                if (deliveryInfo.isNotEmpty()) params["mibevel-delivery-info"] = deliveryInfo
            }

            MibevelServiceConfig.teleSalesCredentials?.let {
                it.email?.let {email ->
                    if (email.isNotEmpty()) params["mibevel-telesale-email"] = email
                }

                it.password?.let {password ->
                    if (password.isNotEmpty()) params["mibevel-telesale-password"] = password
                }

                it.utm?.let { utm ->
                    if (utm.isNotEmpty()) params["mibevel-utm-source"] = utm
                }
            }

            // The client token is sent only while CookieUtils reports a valid cookie, and is left
            // out otherwise even when set.
            if (CookieUtils.isValidCookie()) {
                MibevelServiceConfig.clientToken?.let { clientToken ->
                    if (clientToken.isNotEmpty()) params["mibevel-client-token"] = clientToken
                }
            }

            return params
        }

    @Deprecated(message = "Service is Singleton", replaceWith = ReplaceWith("Service"))
    @JvmStatic
    fun getInstance(): Service {
        return Service
    }

    /**
     * Request POST
     *
     * @param url      URL
     * @param body     Body
     */
    @JvmStatic
    @JvmOverloads
    fun <T : Any> post(url: String, body: T? = null, callback: ServiceCallback, header: Map<String, String> = Service.header, headerCallback: ServiceCallback.HeaderCallback? = null) {
        // A String body is sent unchanged, and any other body is serialized to JSON with a new
        // Gson instance, so already-encoded JSON should be passed as a String to avoid encoding it
        // twice.
        request(Request.Method.POST, url, header, (body as? String) ?: Gson().toJson(body), callback, headerCallback)
    }

    /**
     * Request PATCH
     *
     * @param url        URL
     * @param stringBody body (String)
     */
    @JvmStatic
    @JvmOverloads
    fun patch(url: String, stringBody: String? = null, callback: ServiceCallback, header: Map<String, String> = Service.header, headerCallback: ServiceCallback.HeaderCallback? = null) {
        // Unlike post, the body is never serialized here, and a null stringBody gives a request
        // with no body bytes.
        Service.request(Request.Method.PATCH, url, header, stringBody, callback, headerCallback)
    }

    /**
     * Request GET
     *
     * @param url URL
     */
    @JvmStatic
    @JvmOverloads
    operator fun get(url: String, callback: ServiceCallback, header: Map<String, String> = Service.header, headerCallback: ServiceCallback.HeaderCallback? = null) {
        Service.request(Request.Method.GET, url, header, null, callback, headerCallback)
    }

    @JvmStatic
    fun get(url: String, header: Map<String, String>, callback: ServiceCallback, progress: ServiceProgressCallback): String {
        // Progress-reporting GETs go through ServiceWithProgress instead of the Volley path below,
        // with no header callback.
        return ServiceWithProgress.get(url, header, callback, progress, null)
    }

    /**
     * Request PUT
     *
     * @param url  URL
     * @param body body (String)
     */
    @JvmStatic
    @JvmOverloads
    fun put(url: String, body: String? = null, callback: ServiceCallback) {
        // PUT and DELETE take no header arguments: they always send the current default headers
        // and never report response headers.
        request(Request.Method.PUT, url, header, body, callback, null)
    }

    /**
     * Request DELETE
     *
     * @param url URL
     */
    @JvmStatic
    fun delete(url: String, callback: ServiceCallback) {
        Service.request(Request.Method.DELETE, url, header, null, callback, null)
    }

    /**
     * Request async
     *
     * @param method   Request Method
     * @param url      Request URL
     * @param params   Request headers
     * @param body     Request body
     * @param callback Request callback
     */
    private fun request(method: Int, url: String, params: Map<String, String>, body: String?, callback: ServiceCallback, headerCallback: ServiceCallback.HeaderCallback?) {

        // Success hands over the raw response text, and parsing it is left to the callback.
        val listener = Response.Listener { response: String -> callback.returnSuccess(response) }
        val errorListener = Response.ErrorListener { error: VolleyError ->
            callback.returnError(this.handleError(error))
        }
        // Response headers are forwarded only when they are non-null and the caller passed a
        // HeaderCallback; otherwise they are dropped.
        val headerListener = StringRequestWithHeader.HeaderListener { headers ->
            if (headers != null && headerCallback != null) {
                headerCallback.returnHeader(headers)
            }
        }

        val request = object : StringRequestWithHeader(method, url, listener, errorListener, headerListener) {

            override fun getHeaders(): Map<String, String> {
                return params
            }


            // Encodes the body as UTF-8 on each call and returns null for a null body.
            override fun getBody(): ByteArray? {
                try {
                    return body?.toByteArray(Charset.forName("utf-8"))
                } catch (uee: UnsupportedEncodingException) {
                    uee.printStackTrace()
                    return null
                }

            }

            // The content type is JSON for every method, so string bodies passed to patch and put
            // are labelled as JSON whatever they hold.
            override fun getBodyContentType(): String {
                return "application/json"
            }
        }

        // Placing an order gets its own timeout; no retries in either case
        if (url.contains("cart/placeorder")) {
            // With 0 retries there is one attempt, so the 1.0 multiplier never applies. The match
            // is a substring test on the whole URL.
            request.retryPolicy = DefaultRetryPolicy(MibevelServiceConfig.requestPlaceOrderTimeoutMilliseconds, 0, 1.0f)
        } else {
            request.retryPolicy = DefaultRetryPolicy(MibevelServiceConfig.requestTimeoutMilliseconds, 0, 1.0f)

        }
        MibevelApplication.getInstance().addToRequestQueue(request, Service.tag_request)
    }

    /**
     * Maps a Volley error to a MibevelError code: -2 for network or timeout, -1003 for auth
     * failure, -1 otherwise.
     */
    fun handleError(error: VolleyError): MibevelError {
        val errorResponse = MibevelError()

        try {
            // Network and timeout errors are tested first and get only code -2, with no message or
            // HTTP code.
            if (error is NetworkError || error is TimeoutError) {
                errorResponse.code = -2
            } else if (error is AuthFailureError) {
                errorResponse.code = -1003
            } else {
                val gson = Gson()
                // For other errors the response body is decoded as UTF-8, and a missing response
                // counts as empty. Example: a 400 whose body is a JSON MibevelError gives that
                // object's message, code -1 and httpCode 400; a 500 with an empty body keeps
                // Volley's own message.
                val parser = String(error.networkResponse?.data ?: ByteArray(0), Charsets.UTF_8)

                if (!parser.isEmpty()) {
                    errorResponse.message = gson.fromJson(parser, MibevelError::class.java).message
                } else {

                    errorResponse.message = error.message
                }
                errorResponse.code = -1
                errorResponse.httpCode = error.networkResponse.statusCode
            }
        } catch (e: Exception) {
            // Any exception here, such as malformed JSON in the body or a failure reading the
            // status code, is logged and the code is reset to -1, but a message already set is
            // kept.
            Log.e("HandlerError", e.message.toString())

            errorResponse.code = -1
        }

        return errorResponse

    }

    private fun methodToString(method: Int): String {
        when (method) {
            Request.Method.GET -> return "GET"
            Request.Method.POST -> return "POST"
            Request.Method.PUT -> return "PUT"
            Request.Method.DELETE -> return "DELETE"
            Request.Method.PATCH -> return "PATCH"
            else -> return "UNKNOWN #" + method

        }
    }

}
