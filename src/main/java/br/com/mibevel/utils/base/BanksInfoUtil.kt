package br.com.mibevel.utils.base

import android.content.Context

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.BanksInfo
import br.com.mibevel.provider.model.BanksItem
import br.com.mibevel.service.singleton.StoreConfig

import com.google.gson.Gson

/**
 * Class that looks up the banks configured for the store
 */
object BanksInfoUtil {

    /**
     * The context is ignored. This overload is kept only so existing callers still compile.
     */
    @Deprecated("Does not need context anymore", ReplaceWith("BanksInfoUtil.getBankList()", "br.com.mibevel.utils.base.BanksInfoUtil"))
    fun getBankList(context: Context): BanksInfo? = getBankList()

    /**
     * Method for extracting a list of banks
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun getBankList(): BanksInfo? = StoreConfig.getJson(ConfigurationEnum.bankList)
            ?.let {
                // The configured JSON is parsed again on every call. This returns null when the
                // store has no bank list.
                Gson().fromJson(it, BanksInfo::class.java)
            }

    /**
     * Both overloads return the name of the first bank whose code matches. They return "" when
     * nothing matches or no list is configured. A null code matches a bank with a null code.
     */
    @Deprecated("Does not need context anymore", ReplaceWith("BanksInfoUtil.getBankNameByCode(code)", "br.com.mibevel.utils.base.BanksInfoUtil"))
    fun getBankNameByCode(context: Context, code: String?) = getBankNameByCode(code)

    /**
     * Method for finding a bank name by its code
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun getBankNameByCode(code: String?): String = getBankList()
            ?.banks
            ?.firstOrNull { it?.code == code }
            ?.name ?: ""

    /**
     * Both overloads return the code of the first bank whose name matches. They return "" when
     * nothing matches or no list is configured.
     */
    @Deprecated("Does not need context anymore", ReplaceWith("BanksInfoUtil.getBankCodeByName(name)", "br.com.mibevel.utils.base.BanksInfoUtil"))
    fun getBankCodeByName(context: Context, name: String?) = getBankCodeByName(name)

    /**
     * Method for finding a bank code by its name
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun getBankCodeByName(name: String?): String = getBankList()
            ?.banks
            ?.firstOrNull { it?.name == name }
            ?.code ?: ""
}
