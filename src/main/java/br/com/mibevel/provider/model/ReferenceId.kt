/*
 * A key/value pair; both default to null, and equality compares both.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class ReferenceId(
    @SerializedName("Key")
    val Key: String? = null,
    @SerializedName("Value")
    val Value: String? = null
)
