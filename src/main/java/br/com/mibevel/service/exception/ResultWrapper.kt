/*
 * Models a call outcome as a value, an error with an optional status code and body, or a network
 * failure.
 */
package br.com.mibevel.service.exception

import okhttp3.ResponseBody

sealed class ResultWrapper<out T>
{
    data class Success<out T>(val value: T): ResultWrapper<T>()
    data class Error(val code: Int? = null, val error: ResponseBody? = null): ResultWrapper<Nothing>()
    object NetworkError: ResultWrapper<Nothing>()
}
