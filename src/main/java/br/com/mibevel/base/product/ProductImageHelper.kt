/*
 * Reads the image page JSON from StoreConfig and parses it with Gson on every call.
 */
package br.com.mibevel.base.product

import android.text.TextUtils

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig

import com.google.gson.Gson

object ProductImageHelper {
	fun getSize(configurePage: Int): SizeImage? {
		var result: SizeImage? = null
		val productListSizeConfig = getProductListSizeConfig()
		productListSizeConfig?.also {
			// The page is converted to a Double before matching, so page 2 matches 2.0; no match
			// or no config returns null.
			it.sizeImages.find { sizeImage ->
				sizeImage.ConfigureImagePage == configurePage.toDouble()
			}.run { result = this }
		}
		return result
	}

	fun hasEnabled(): Boolean {
		return getProductListSizeConfig()?.active ?: false
	}

	private fun getProductListSizeConfig(): ProductImageConfig? {
		return StoreConfig.getJson(ConfigurationEnum.ConfigureImagePage).run {
			// A null or empty JSON value yields null without parsing.
			if (this != null && (!TextUtils.isEmpty(toString())))
				Gson().fromJson(toString(), ProductImageConfig::class.java) else null
		}
	}
}
