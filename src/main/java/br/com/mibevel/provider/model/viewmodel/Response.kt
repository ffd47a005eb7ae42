/*
 * Wraps an operation's outcome in one of four states, with data set only on success and error only
 * on failure.
 */
package br.com.mibevel.provider.model.viewmodel

class Response(val status: Status, val data: Any?, val error: Throwable?) {
	companion object {
		fun loading() = Response(Status.LOADING, null, null)
		fun <T : Any> success(data: T) = Response(Status.SUCCESS, data, null)
		fun error(error: Throwable) = Response(Status.ERROR, null, error)
		fun empty() = Response(Status.EMPTY_RESPONSE, null, null)
	}
}
