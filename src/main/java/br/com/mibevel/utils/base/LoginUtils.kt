/*
 * Reads two store settings: whether login is required, and the text that explains that
 * requirement.
 */
package br.com.mibevel.utils.base

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig

object LoginUtils {

    fun requiredLogin() = StoreConfig.getBoolean(ConfigurationEnum.requiredLogin)

    fun requiredLoginTextExplication() = StoreConfig.getString(ConfigurationEnum.requiredLoginTextJustification)
}
