package br.com.mibevel.favorite

import android.content.Context
import br.com.mibevel.favoritepresenter.FavoriteCallback
import br.com.mibevel.favoritepresenter.FavoriteService
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.service.singleton.Cache
import org.greenrobot.eventbus.EventBus

/**
 * The logged client's favourite products, kept by the backend (FavoriteService) by their real id.
 * The device keeps the ids it has seen marked (Cache.Favorites), which the hearts show; each change
 * the backend accepts is posted on EventBus as a FavoriteEvent.
 */
object FavoriteManager {

    interface Waiter {
        fun onSuccess(favorites: Cache.Favorites)
        fun onFailure(error: MibevelError)
    }

    class Favorite(val realProductId: String?)

    /**
     * isOnline: the change was made on the backend, so a list of favourites is loaded again.
     */
    class FavoriteEvent(val type: Type, val favorite: Favorite?, val isOnline: Boolean) {
        enum class Type { ADD, REMOVE }
    }

    fun has(context: Context, product: Product) = product.realId in Cache().favorites.productIds

    fun add(context: Context, product: Product, waiter: Waiter) =
        FavoriteService.getInstance(context).addFavorite(product.realId, callback(product, FavoriteEvent.Type.ADD, waiter))

    fun remove(context: Context, product: Product, waiter: Waiter) =
        FavoriteService.getInstance(context).removeFavorite(product.realId, callback(product, FavoriteEvent.Type.REMOVE, waiter))

    /**
     * The backend has already dropped it: only the device's copy changes.
     */
    fun removeFavoriteContext(context: Context, product: Product) {
        keep(product.realId, FavoriteEvent.Type.REMOVE)
    }

    private fun keep(id: String?, type: FavoriteEvent.Type): Cache.Favorites {
        val favorites = Cache().favorites
        favorites.productIds.remove(id)
        if (type == FavoriteEvent.Type.ADD && id != null) favorites.productIds.add(id)
        Cache().saveFavorites(favorites)
        return favorites
    }

    private fun callback(product: Product, type: FavoriteEvent.Type, waiter: Waiter) = object : FavoriteCallback.FavoriteReturn {
        override fun returnSuccess(result: ReturnMessage) {
            if (!result.success) return waiter.onFailure(MibevelError())
            val favorites = keep(product.realId, type)
            EventBus.getDefault().post(FavoriteEvent(type, Favorite(product.realId), true))
            waiter.onSuccess(favorites)
        }

        override fun returnError(error: MibevelError) = waiter.onFailure(error)
    }
}
