package br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager

import android.net.Uri
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.DefaultPostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import com.google.gson.Gson

/**
 * The seller white label: in stores that configure it, the postal code chooses the store (and its
 * sales channel) that delivers.
 */
class SellerWhiteLabelManager private constructor() {

    /** The stores of the last postal code looked up. */
    var savedRangeStoresSellerWhiteLabel: RangePostalCodeSwlModel? = null
        private set

    fun hasSellerWhiteLabel(): Boolean = returnDefaultPostalCode() != null

    fun returnDefaultPostalCode(): DefaultPostalCodeSwlModel? =
        StoreConfig.getJson(ConfigurationEnum.sellerWhiteLabel)?.let { Gson().fromJson(it, DefaultPostalCodeSwlModel::class.java) }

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
                MibevelServiceConfig.whiteLabelId = store?.idStore
                MibevelServiceConfig.whiteLabelSelectedPostalCode = postalCode
                callback.onSuccess(it)
            }, { callback.onError(it) }))
    }

    companion object {
        @JvmField
        val instance = SellerWhiteLabelManager()

        @JvmStatic
        fun getInstance(): SellerWhiteLabelManager = instance
    }
}
