/*
 * Extends Volley's StringRequest so that parseNetworkResponse first hands the response headers to
 * headerListener and then parses the body as usual.
 */
package br.com.mibevel.service

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * A string request that also hands the response headers to its HeaderListener.
 */
open class StringRequestWithHeader(
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener,
    private val headerListener: HeaderListener
) : StringRequest(method, url, listener, errorListener) {

    fun interface HeaderListener {
        fun onHeaders(headers: Map<String, String>?)
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        // Called on Volley's network thread before the string listener gets the body; headers are
        // null when response is null.
        headerListener.onHeaders(response?.headers)
        return super.parseNetworkResponse(response)
    }
}
