/*
 * Decides whether the Facebook events integration runs and builds it: isEnabled checks that a
 * facebookId key is configured, and create passes the app context and that same key to
 * FacebookEventsApi; no runtime permissions are requested.
 */
package br.com.mibevel.externalapis.controller

import android.content.Context
import android.text.TextUtils
import br.com.mibevel.externalapis.apis.FacebookEventsApi
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.singleton.StoreConfig

class FacebookEventController : ExternalApisController {
  private val context: Context by WeakLazy { StoreConfig.getContext() }

  override fun requirePermissions(): List<String> = emptyList()

  /**
   * TextUtils.isEmpty treats both null and an empty string as unset, so either one disables the
   * integration.
   */
  override fun isEnabled() = !TextUtils.isEmpty(StoreConfig.getKey(ConfigurationEnum.facebookId))

  override fun create(): ExternalApisInterface = FacebookEventsApi(context, StoreConfig.getKey(ConfigurationEnum.facebookId))
}
