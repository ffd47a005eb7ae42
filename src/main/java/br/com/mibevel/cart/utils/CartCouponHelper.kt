package br.com.mibevel.cart.utils

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Gift

import kotlin.jvm.JvmStatic

object CartCouponHelper {

	private const val COUPON_CODE_KEY_IN_CART_RATE_AND_BENEFITS_PARAMS = "couponCode@Marketing"

	@JvmStatic
	fun getGiftByCoupon(cart: Cart?): Gift? {
		cart ?: return null

		//Process
		//Get if there is a coupon, if there are, get Rates&Benefits that contains this coupon
		//get it's Id and search for it in gift list.
		val couponCode = cart.coupon?.code
		if (couponCode.isNullOrEmpty()) return null
		// Finds the first rate whose parameters map "couponCode@Marketing" to the cart's coupon
		// code. Its id is then looked up among the gifts, giving null if no gift matches.
		val rateId = cart.ratesAndBenefits?.firstOrNull {
			(it.parameters ?: emptyMap<String, String>()).let { param ->
				param.containsKey(COUPON_CODE_KEY_IN_CART_RATE_AND_BENEFITS_PARAMS) &&
						param[COUPON_CODE_KEY_IN_CART_RATE_AND_BENEFITS_PARAMS] == couponCode
			}
		} ?: return null

		return cart.gifts?.firstOrNull { it.id == rateId.id }

	}
}
