/*
 * Holds a Gson-mapped fitting answer: a product-exists flag, optional size chart and virtual
 * fitting URLs, and a required recommendation string.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class SizeBayResult (

        @SerializedName("ExistProduct")
        val existProduct: Boolean,

        @SerializedName("SizeChartURL")
        val sizechartURL: String?,

        @SerializedName("VirtualFittingURL")
        val virtualFittingURL: String?,

        @SerializedName("Recommendation")
        val recommendation: String

)
