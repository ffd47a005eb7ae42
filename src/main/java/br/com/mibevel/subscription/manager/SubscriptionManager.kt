/*
 * Wraps the backend's subscription endpoints in one shared instance. Each call builds its url
 * under MibevelServiceConfig.url and escapes path and query parts with Uri.encode. Reads go as
 * GET, and changes go as PUT with the Gson JSON of the new value; each answer reaches the caller's
 * ServiceObserver through ServiceCallback. Choosing a cart item's subscription goes to the cart
 * endpoint instead, and its answer passes through CartRepository so the returned cart is kept.
 */
package br.com.mibevel.subscription.manager

import android.net.Uri
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ProductSubscription
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.subscription.models.dto.DTOSubscriptionFrequency
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionPaymentMethod
import com.google.gson.Gson

/**
 * The client's subscriptions as the backend keeps them, and the subscription chosen for a cart item.
 */
class SubscriptionManager private constructor() {

    /**
     * A getter rather than a stored value, so a base url changed after the instance is built is
     * still the one used.
     */
    private val url get() = MibevelServiceConfig.url

    fun getSubscriptions(email: String, callback: ServiceObserver<List<DTOSubscriptionGroup>>) {
        // Uri.encode escapes characters such as '@' and '+' in the email, which a query string
        // would otherwise misread, for example '+' as a space.
        Service.get("$url/subscription?email=${Uri.encode(email)}", ServiceCallback.create(callback))
    }

    fun updateSubscriptionAddress(subscriptionId: String, address: ClientAddress, callback: ServiceObserver<DTOSubscriptionGroup>) {
        Service.put("$url/subscription/${Uri.encode(subscriptionId)}/address", Gson().toJson(address), ServiceCallback.create(callback))
    }

    fun getAvailableFrequency(subscriptionId: String, callback: ServiceObserver<List<DTOSubscriptionFrequency>>) {
        Service.get("$url/subscription/${Uri.encode(subscriptionId)}/frequencies", ServiceCallback.create(callback))
    }

    fun updateSubscriptionFrequency(subscription: DTOSubscriptionGroup, frequency: DTOSubscriptionFrequency, callback: ServiceObserver<DTOSubscriptionGroup>) {
        // orEmpty keeps the text "null" out of the path; a subscription without an id gives an
        // empty segment instead.
        Service.put("$url/subscription/${Uri.encode(subscription.id.orEmpty())}/frequency", Gson().toJson(frequency), ServiceCallback.create(callback))
    }

    /** The client's saved cards a subscription may be paid with. */
    fun getPaymentMethods(email: String, callback: ServiceObserver<List<DTOSubscriptionPaymentMethod>>) {
        Service.get("$url/subscription/paymentmethods?email=${Uri.encode(email)}", ServiceCallback.create(callback))
    }

    fun updateSubscriptionPaymentMethod(subscriptionId: String, method: DTOSubscriptionPaymentMethod, callback: ServiceObserver<DTOSubscriptionGroup>) {
        Service.put("$url/subscription/${Uri.encode(subscriptionId)}/paymentmethod", Gson().toJson(method), ServiceCallback.create(callback))
    }

    /** Chooses one of the item's subscription options, or lets the chosen one go (null); the cart is kept. */
    fun setCartItemSubscription(item: CartItem, option: ProductSubscription.Option?, callback: ServiceObserver<Cart>) {
        // Value carries the option's value, or null to drop the choice. The callback is wrapped by
        // CartRepository so the cart it returns is kept as well as passed on.
        Service.post("$url/cart/items/subscription", mapOf("SkuId" to item.skuId, "SellerId" to item.sellerId, "Value" to option?.value),
            CartRepository.instance.keep(callback))
    }

    companion object {
        @JvmField
        val instance = SubscriptionManager()

        @JvmStatic
        fun getInstance(): SubscriptionManager = instance
    }
}
