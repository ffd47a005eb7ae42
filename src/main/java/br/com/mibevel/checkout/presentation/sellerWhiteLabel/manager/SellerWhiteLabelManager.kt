package br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager

import android.net.Uri
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.DefaultPostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.putJson
import com.google.gson.Gson

/**
 * The seller white label: in stores that configure it, the postal code chooses the store (and its
 * sales channel) that delivers. The store chosen is kept on the device; the default store, kept
 * apart, marks a client who browses without a postal code and may not buy.
 */
class SellerWhiteLabelManager private constructor() {

    private val preferences get() = MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance())

    /** The stores of the last postal code looked up. */
    var savedRangeStoresSellerWhiteLabel: RangePostalCodeSwlModel? = null
        private set

    /** The store chosen, whose sales channel serves the app. */
    val sellerWhiteLabelStore: StoreSwlModel?
        get() = store(SAVED_STORE)

    fun hasSellerWhiteLabel(): Boolean = returnDefaultPostalCode() != null

    fun returnDefaultPostalCode(): DefaultPostalCodeSwlModel? =
        StoreConfig.getJson(ConfigurationEnum.sellerWhiteLabel)?.let { Gson().fromJson(it, DefaultPostalCodeSwlModel::class.java) }

    /** True once a store was chosen. */
    fun isCheckSellerWhiteLabel(): Boolean = sellerWhiteLabelStore != null

    fun saveSellerWhiteLabelStore(store: StoreSwlModel?) = save(SAVED_STORE, store)

    fun saveDefaultSellerWhiteLabelStore(store: StoreSwlModel?) = save(DEFAULT_STORE, store)

    fun clearDefaultSellerWhiteLabelStore() {
        preferences.edit().remove(DEFAULT_STORE).apply()
    }

    fun getRangePostalCode(postalCode: String?, isDefaultPostalCode: Boolean, callback: ServiceObserver<RangePostalCodeSwlModel>) {
        Service.get("${MibevelServiceConfig.url}/sellerwhitelabel/range/${Uri.encode(postalCode.orEmpty())}", ServiceCallback.create<RangePostalCodeSwlModel>({
            savedRangeStoresSellerWhiteLabel = it
            callback.onSuccess(it)
        }, { callback.onError(it) }))
    }

    /** The chosen store's id and the postal code go in every later request's headers. */
    fun setHeaderSalesChannel(postalCode: String, store: StoreSwlModel?, callback: ServiceObserver<ResponseMessageSwlModel>) {
        Service.post("${MibevelServiceConfig.url}/sellerwhitelabel/store", mapOf("PostalCode" to postalCode, "StoreId" to store?.idStore),
            ServiceCallback.create<ResponseMessageSwlModel>({
                if (it.codeDescription == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                    MibevelServiceConfig.whiteLabelId = store?.idStore
                    MibevelServiceConfig.whiteLabelSelectedPostalCode = postalCode
                }
                callback.onSuccess(it)
            }, { callback.onError(it) }))
    }

    private fun save(key: String, store: StoreSwlModel?) {
        preferences.edit().apply { if (store == null) remove(key) else putJson(key, store) }.apply()
    }

    private fun store(key: String): StoreSwlModel? = Gson().fromJson(preferences.getString(key, null) ?: "", StoreSwlModel::class.java)

    companion object {
        private const val SAVED_STORE = "SAVED_SWL_STORE"
        // ClientUtils and MutableQuantityButton read this key: with a default store saved, the
        // client may not buy.
        private const val DEFAULT_STORE = "DEFAULT_SAVED_SWL_STORE"

        @JvmField
        val instance = SellerWhiteLabelManager()

        @JvmStatic
        fun getInstance(): SellerWhiteLabelManager = instance
    }
}
