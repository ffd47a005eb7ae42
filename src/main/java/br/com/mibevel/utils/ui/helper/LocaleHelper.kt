/*
 * Chooses the app Locale from the store's configured country code, falling back to pt-BR when
 * there is no match or no config. getCurrency reads an optional currency locale string, and
 * getCurrencyByLocale turns that Locale into an ISO currency code.
 */
package br.com.mibevel.utils.ui.helper

import android.content.Context
import br.com.mibevel.provider.model.CountryCode
import br.com.mibevel.service.singleton.StoreConfig
import java.util.Currency
import java.util.Locale

object LocaleHelper {
  @Deprecated(message = "Does not need context anymore", replaceWith = ReplaceWith("LocaleHelper.get()", imports = ["br.com.mibevel.utils.ui.helper.LocaleHelper"]))
  @JvmStatic
  fun get(context: Context): Locale {
    return get()
  }

  @JvmStatic
  fun get(): Locale {
    return when (StoreConfig.storePreferenceData?.countryCode) {
      CountryCode.ARG.toString() -> {
        Locale("es", "AR")
      }
      CountryCode.CHL.toString() -> {
        Locale("es", "CL")
      }
      else -> {
        Locale("pt", "BR")
      }
    }
  }

  @JvmStatic
  fun getCurrency(): Locale {
    // A missing currency locale falls back to the country-based Locale from get().
    val storeLocale = StoreConfig.storePreferenceData?.currencyLocale?: return get()

    // Only the five-character "ll_CC" form is parsed; for example "es_AR" gives language "es" and
    // country "AR", and index 2 is skipped as the separator.
    if(storeLocale.length == 5) {
      return try {
        Locale(storeLocale.substring(0, 2), storeLocale.substring(3, 5))
      } catch (exception: Exception) {
        null
      } ?: get()
    } else {
      return get()
    }
  }

  @JvmStatic
  fun getCurrencyByLocale() = Currency.getInstance(getCurrency()).currencyCode
                      ?: "BRL"
}
