/*
 * Decides whether gift changes are checked and which gifts a cart newly has.
 */
package br.com.mibevel.cart.utils

import android.content.Context

import br.com.mibevel.cart.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig

object CartGiftChangeHelper {

	/**
	 * True if either the store setting or the app resource flag is on.
	 */
	val isEnabled
		get() = StoreConfig.getBoolean(ConfigurationEnum.canNotBuyWithUnselectedGift) ||
				context.resources.getBoolean(R.bool.MIBEVEL_OPEN_GIFT_AFTER_PRODUCT_CHANGE)

	private val context: Context
		get() = MibevelApplication.getInstance()

	fun checkCartForGiftChange(memorized: Cart?, cart: Cart): List<Gift> {
		memorized ?: return emptyList()
		val itemsWithGift = mutableListOf<Gift>()
		cart.gifts?.also {
			for (gift in it) {
				// Gifts are matched only by id, so memorized gifts {1} and cart gifts {1,2} give
				// [2]. A null memorized cart gives an empty list.
				if (memorized.gifts?.find {memGift -> memGift.id == gift.id} == null)
					itemsWithGift.add(gift)
			}
		}
		return itemsWithGift
	}


}
