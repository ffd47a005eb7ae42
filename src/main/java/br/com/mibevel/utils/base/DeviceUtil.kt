package br.com.mibevel.utils.base

import android.content.Context
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * Identifiers that external services gave this device, kept in the app's preferences.
 */
object DeviceUtil {

    enum class InfoType {
        SizeBaySessionId,
        OneSignalPlayerId
    }

    @JvmStatic
    fun getDeviceInfo(context: Context, type: InfoType): String? =
        MibevelConfig.getInstance().getSharedPreferences(context).getString(type.name, null)

    /**
     * sent tells whether the value has already been sent to the store's backend.
     */
    @JvmStatic
    fun setDevice(context: Context, type: InfoType, value: String, sent: Boolean) {
        MibevelConfig.getInstance().getSharedPreferences(context).edit()
            .putString(type.name, value)
            .putBoolean(type.name + "Sent", sent)
            .apply()
    }

    @JvmStatic
    fun getDeviceId(context: Context): String = MibevelServiceConfig.deviceId
}
