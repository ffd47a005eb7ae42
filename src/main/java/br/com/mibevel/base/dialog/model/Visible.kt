/*
 * Per-platform visibility flags, read by Gson from the Android and IOS keys.
 */
package br.com.mibevel.base.dialog.model

import com.google.gson.annotations.SerializedName

data class Visible(
		@SerializedName("Android")
		val android: Boolean,
		@SerializedName("IOS")
		val ios: Boolean
)
