/*
 * Stand-in for the Volley fork's com.android.volley.request.DownloadRequest, which no registry
 * serves: a request of the served com.android.volley:volley that writes the response body to a
 * file and delivers the file's path.
 */
package com.android.volley.request

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.io.File
import java.io.IOException

open class DownloadRequest(
    url: String,
    private val filePath: String,
    private val listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : Request<String>(Method.GET, url, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        if (response == null) return Response.error(ParseError())
        return try {
            File(filePath).writeBytes(response.data ?: ByteArray(0))
            Response.success(filePath, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: IOException) {
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: String) {
        listener.onResponse(response)
    }
}
