/*
 * Turns a request's raw text answer into a typed result. returnSuccess parses it with Gson against
 * the stored Type and passes it to onSuccess, or calls onError with code -1 when parsing throws.
 * create builds an observer from lambdas and takes the Type from a TypeToken of the reified T, so
 * generic types such as List<String> keep their element type.
 */
package br.com.mibevel.provider.utils

import br.com.mibevel.provider.model.MibevelError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Parses a request's answer into T and hands it to onSuccess; errors go to onError.
 */
abstract class ServiceObserver<T>(private val type: Type) {

    constructor(clazz: Class<T>) : this(clazz as Type)

    abstract fun onSuccess(result: T)

    abstract fun onError(error: MibevelError)

    fun returnSuccess(stringReturn: String) {
        // For T = String, text that does not start with a quote is passed through unparsed, while
        // quoted JSON text is parsed by Gson.
        val result: T = try {
            @Suppress("UNCHECKED_CAST")
            if (type == String::class.java && !stringReturn.startsWith("\"")) stringReturn as T
            else Gson().fromJson<T>(stringReturn, type)
        } catch (e: Exception) {
            onError(MibevelError(-1))
            return
        }
        // onSuccess runs outside the try, so an exception it throws propagates instead of being
        // reported as a parse error.
        onSuccess(result)
    }

    companion object {
        /**
         * Drops the error.
         */
        inline fun <reified T> create(crossinline onSuccess: (T) -> Unit): ServiceObserver<T> = create(onSuccess, {})

        inline fun <reified T> create(crossinline onSuccess: (T) -> Unit, crossinline onError: (MibevelError) -> Unit = {}): ServiceObserver<T> =
            object : ServiceObserver<T>(object : TypeToken<T>() {}.type) {
                override fun onSuccess(result: T) = onSuccess(result)
                override fun onError(error: MibevelError) = onError(error)
            }
    }
}
