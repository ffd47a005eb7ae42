package br.com.mibevel.cart.utils

import android.util.Log

import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.base.ClientUtils

/**
 * [CartAutoClientHelper] wraps a cart [ServiceObserver] so that a cart service can run without client validation.
 * When [autoSkip] is set, the validation is skipped while the request runs and turned back on when it ends.
 * On success, if there is a client and the cart's client token differs from it, the client is added to the cart
 * before the callback is notified.
 */
class CartAutoClientHelper @JvmOverloads constructor(
	private val cartClientManager: CartClientManager = CartClientManager.getInstance(),
	private val client: ClientData? = ClientUtils.get(),
	private val callback: ServiceObserver<Cart>?,
	private val autoSkip: Boolean = true
) : ServiceObserver<Cart>(Cart::class.java) {

	/**
	 * The skip flag is set at construction, not when the request starts, so build this helper
	 * right before the call it wraps. With autoSkip off and the flag already off, this only logs.
	 */
	init {
		if (autoSkip) {
			cartClientManager.isSkipClientValidation = true
		} else if (!cartClientManager.isSkipClientValidation)
			Log.e(javaClass.simpleName, "Will not skip client validation!")
	}

	override fun onSuccess(result: Cart) {
		if (autoSkip)
			// The flag is cleared before the client check, so the addClient call below runs with
			// validation back on.
			cartClientManager.isSkipClientValidation = false

		// The client is added when the cart has no client or a different token; the callback then
		// gets the addClient result, not this cart.
		if (client != null && (result.client == null || client.token != result.client.token)) {
			cartClientManager.addClient(AddClient().apply {
				token = client.token
			}, callback)
		} else callback?.onSuccess(result)
	}

	override fun onError(error: MibevelError) {
		// The flag is cleared on failure too, so a failed request never leaves validation skipped.
		if (autoSkip)
			cartClientManager.isSkipClientValidation = false

		callback?.onError(error)
	}
}
