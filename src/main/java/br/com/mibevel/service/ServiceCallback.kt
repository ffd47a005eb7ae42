/*
 * Links Service to ServiceObserver: create wraps an observer so that a raw success string goes to
 * the observer's returnSuccess for parsing, while an error goes straight to onError.
 */
package br.com.mibevel.service

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import com.google.gson.reflect.TypeToken

/**
 * Receives the raw answer of a request sent through Service.
 */
interface ServiceCallback {
    fun returnSuccess(stringReturn: String)
    fun returnError(error: MibevelError)

    interface HeaderCallback {
        fun returnHeader(headers: Map<String, String>)
    }

    companion object {
        /**
         * Hands the answer on to the observer, which parses it.
         */
        fun <T> create(observer: ServiceObserver<T>?): ServiceCallback = object : ServiceCallback {
            // With a null observer, both calls do nothing, so the request's answer is discarded.
            override fun returnSuccess(stringReturn: String) {
                observer?.returnSuccess(stringReturn)
            }

            override fun returnError(error: MibevelError) {
                observer?.onError(error)
            }
        }

        /**
         * Builds the observer from two lambdas, keeping T's full generic type through a TypeToken,
         * and then wraps it with the create above.
         */
        inline fun <reified T> create(crossinline onSuccess: (T) -> Unit, crossinline onError: (MibevelError) -> Unit): ServiceCallback =
            create(object : ServiceObserver<T>(object : TypeToken<T>() {}.type) {
                override fun onSuccess(result: T) = onSuccess(result)
                override fun onError(error: MibevelError) = onError(error)
            })
    }
}
