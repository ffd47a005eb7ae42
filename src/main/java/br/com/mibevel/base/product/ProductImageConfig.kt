/*
 * Image settings for the store: an Android on/off flag and the image size for each page.
 */
package br.com.mibevel.base.product

import com.google.gson.annotations.SerializedName

data class ProductImageConfig(
		@SerializedName("ActiveAndroid")
		val active: Boolean,
		@SerializedName("SizeImages")
		val sizeImages: List<SizeImage>
)
