/*
 * Each getter reads one key of the cashback JSON object from StoreConfig and falls back to a
 * string resource. @JvmStatic lets Java callers call them on the object's class.
 */
package br.com.mibevel.base.cashback

import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig

/**
 * The cashback's texts, from the store's cashback configuration, or the app's own when it names
 * none.
 */
object CashbackHelper {

    /**
     * Falls back when the object is missing, lacks the key, or holds JSON null there; e.g.
     * {"titleProfile": null} yields the cashback_title_profile resource.
     */
    private fun text(key: String, default: Int): String =
        StoreConfig.getJsonObject(ConfigurationEnum.cashback)?.get(key)?.takeUnless { it.isJsonNull }?.asString
            ?: MibevelApplication.getInstance().getString(default)

    @JvmStatic
    fun getTitleProfile(): String = text("titleProfile", R.string.cashback_title_profile)

    @JvmStatic
    fun getTextProfile(): String = text("textProfile", R.string.cashback_text_profile)

    @JvmStatic
    fun getLearnMoreLink(): String = text("learnMoreLink", R.string.cashback_learn_more_link)

    @JvmStatic
    fun getPaymentTitle(): String = text("paymentTitle", R.string.paymento_cashback)

    @JvmStatic
    fun getTextPaymentText(): String = text("paymentText", R.string.cashback_remove_text)
}
