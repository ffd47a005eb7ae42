/*
 * Downloads a URL into a given file with a Volley DownloadRequest and reports the result through
 * Callback. The file is created first if absent, and the download is then queued under a fresh
 * random UUID tag. A normal response and a not-modified error both end in onSuccess with that same
 * file, while other failures are mapped through Service.handleError.
 */
package br.com.mibevel.service

import android.content.Context
import android.util.Log

import br.com.mibevel.provider.model.MibevelError

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.error.VolleyError
import com.android.volley.request.DownloadRequest

import java.io.File
import java.util.UUID

import kotlin.jvm.JvmStatic

object ServiceFile {

    private val context: Context
        get() = MibevelApplication.getInstance().baseContext

    @JvmStatic
    fun get(url: String, file: File, callback: Callback) {
        // If creating the file fails, no request is queued and the callback gets code -4 with no
        // message.
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: Exception) {
                Log.e(this.javaClass.simpleName, "Error while creating file \"" + file.absolutePath + "\"")
                val error = MibevelError()
                error.code = -4
                callback.onError(error)
                return
            }
        }
        val filePath = file.absolutePath
        val listener = Response.Listener<String> { response: String? -> callback.onSuccess(file) }
        val errorListener = Response.ErrorListener { error: VolleyError ->
            // A not-modified response means the file on disk is still current
            if (error.networkResponse != null && error.networkResponse.notModified) {
                callback.onSuccess(file)
                return@ErrorListener
            }
            callback.onError(Service.handleError(error))
        }

        val request = object : DownloadRequest(url, filePath, listener, errorListener) {
            override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                // Overwrites the server's Cache-Control with max-age=1 before the parent parses
                // the response, so that parse sees a one-second max-age.
                response?.headers?.put("Cache-Control", "max-age=1")
                return super.parseNetworkResponse(response)
            }
        }
        MibevelApplication.getInstance().addToRequestQueue(request, UUID.randomUUID().toString(), true)
    }

    interface Callback {
        fun onSuccess(file: File)
        fun onError(error: MibevelError)
    }
}
