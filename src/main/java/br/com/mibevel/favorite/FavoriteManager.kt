package br.com.mibevel.favorite

import android.content.Context
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.service.singleton.Cache

/**
 * The products marked as favourite, kept on the device.
 */
object FavoriteManager {

    interface Waiter {
        fun onSuccess(favorites: Cache.Favorites)
        fun onFailure(error: MibevelError)
    }

    fun has(context: Context, product: Product) = product.id in Cache().favorites.productIds

    fun add(context: Context, product: Product, waiter: Waiter) = change(product, waiter) { if (it !in this) add(it) }

    fun remove(context: Context, product: Product, waiter: Waiter) = change(product, waiter) { remove(it) }

    private fun change(product: Product, waiter: Waiter, edit: MutableList<String>.(String) -> Unit) {
        val id = product.id ?: return waiter.onFailure(MibevelError(-1))
        val favorites = Cache().favorites
        favorites.productIds.edit(id)
        Cache().saveFavorites(favorites)
        waiter.onSuccess(favorites)
    }
}
