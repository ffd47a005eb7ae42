/*
 * Carries one survey answer plus the device model, app version and SoVersion, as four required
 * strings under capitalized SerializedName keys.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class SurveyAnswer (

        @SerializedName("Answer")
        val answer: String,

        @SerializedName("DeviceModel")
        val deviceModel: String,

        @SerializedName("AppVersion")
        val appVersion: String,

        @SerializedName("SoVersion")
        val soVersion: String
)
