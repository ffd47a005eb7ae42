package br.com.mibevel.cart.manager

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The session's cart as a whole: the kept cart, its coupon, its gifts and its freights.
 */
object CartManager {

    private val repository get() = CartRepository.instance

    @JvmStatic
    fun getCart(): Cart? = repository.cart

    @JvmStatic
    fun saveCart(cart: Cart) = repository.saveCart(cart)

    /**
     * The units in the cart, over every item.
     */
    @JvmStatic
    fun getItemsCount(cart: Cart?): Int = cart?.items?.sumOf { it.quantity } ?: 0

    /**
     * Delivers the items of these skus by the freight (its delivery window and receiver too).
     */
    @JvmStatic
    fun setFreight(skuIds: List<String?>, freight: Freight, callback: ServiceObserver<Cart>) =
        CartAddressManager.instance.setFreight(skuIds, freight, callback)

    @JvmStatic
    fun setCoupon(code: String, callback: ServiceObserver<Cart>) {
        Service.post("${MibevelServiceConfig.url}/cart/coupon", mapOf("Code" to code), repository.keep(callback))
    }

    @JvmStatic
    fun removeCoupon(callback: ServiceObserver<Cart>) {
        Service.delete("${MibevelServiceConfig.url}/cart/coupon", repository.keep(callback))
    }

    /**
     * Picks (or lets go of) one of the gift's items.
     */
    @JvmStatic
    fun selectGift(gift: Gift, item: CartItem, selected: Boolean, callback: ServiceObserver<Cart>) {
        Service.post("${MibevelServiceConfig.url}/cart/gifts",
            mapOf("GiftId" to gift.id, "SkuId" to item.skuId, "IsSelected" to selected), repository.keep(callback))
    }
}
