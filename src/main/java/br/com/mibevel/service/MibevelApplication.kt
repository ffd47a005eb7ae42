package br.com.mibevel.service

import android.app.Application
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The application: holds the Volley request queue that every request of the app goes through.
 */
class MibevelApplication : Application() {

    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(applicationContext) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * API requests are not answered from Volley's cache.
     */
    fun <T> addToRequestQueue(request: Request<T>, tag: String) {
        addToRequestQueue(request, tag, false)
    }

    /**
     * shouldCache keeps the response in Volley's cache (downloads revalidate against it).
     */
    fun <T> addToRequestQueue(request: Request<T>, tag: String, shouldCache: Boolean) {
        request.tag = tag
        request.setShouldCache(shouldCache)
        requestQueue.add(request)
    }

    companion object {
        private lateinit var instance: MibevelApplication

        @JvmStatic
        fun getInstance(): MibevelApplication = instance
    }
}
