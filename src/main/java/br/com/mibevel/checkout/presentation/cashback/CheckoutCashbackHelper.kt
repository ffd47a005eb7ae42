/*
 * Shared singleton that tells which gift-card payment is the store's cashback and provides a
 * lazily created Retrofit CashbackApi.
 */
package br.com.mibevel.checkout.presentation.cashback

import br.com.mibevel.base.cashback.api.CashbackApi
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.service.ServiceRetrofit
import br.com.mibevel.service.singleton.StoreConfig

object CheckoutCashbackHelper {

    private var cashBackApi: CashbackApi? = null


    /**
     * The cashback configuration is read again on every call, so config changes take effect
     * without restarting.
     */
    fun getValidateCashback(value: GiftCard):Boolean {
        val config = StoreConfig.getJsonObject(ConfigurationEnum.cashback)
        val provider = config?.get("provider")?.asString ?: ""

        return value.provider == provider
    }

    /**
     * The instance is created on the first call and reused for later calls.
     */
    fun getCashbackApi(): CashbackApi {
        if (cashBackApi == null){
            cashBackApi = ServiceRetrofit.getRetrofit().create(CashbackApi::class.java)
        }
        return cashBackApi!!
    }
}
