/*
 * Adds request headers to each outgoing OkHttp request before passing it down the chain, reading
 * their values afresh from the shared MibevelServiceConfig on every call. Optional headers are
 * sent only when their config value is present and non-empty. The client token also needs
 * CookieUtils.isValidCookie() to return true.
 */
package br.com.mibevel.service.interceptors

import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.tempcode.CookieUtils
import okhttp3.Interceptor
import okhttp3.Response

class ServiceInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val builder = chain.request().newBuilder()

        val headers = getHeader()

        for ((key, value) in headers) {

            // addHeader appends rather than replaces, so a header of the same name already on the
            // request is sent twice.
            builder.addHeader(key, value)
        }
        return chain.proceed(builder.build())
    }


    private fun getHeader(): MutableMap<String, String> {
        // A missing session key is sent as an empty SessionKey value rather than leaving the
        // header out.
        val header = mutableMapOf(
            "x-api-key" to MibevelServiceConfig.apiKey,
            "mibevel-device-type" to "2",
            "mibevel-device-id" to MibevelServiceConfig.deviceId,
            "SessionKey" to MibevelServiceConfig.sessionKey.orEmpty(),
            "mibevel-app-version" to MibevelServiceConfig.versionName
        )

        MibevelServiceConfig.scope?.let { if (it.isNotEmpty()) header["mibevel-scope"] = it }
        MibevelServiceConfig.salesChannel?.channel?.let { if (it.isNotEmpty()) header["mibevel-saleschannel"] = it }
        MibevelServiceConfig.whiteLabelId?.let { if (it.isNotEmpty()) header["mibevel-whitelabel-id"] = it }
        MibevelServiceConfig.whiteLabelSelectedPostalCode?.let { if (it.isNotEmpty()) header["mibevel-selected-postalcode"] = it }
        MibevelServiceConfig.deliveryInfo?.let { if (it.isNotEmpty()) header["mibevel-delivery-info"] = it }
        // Each credential field is checked on its own, so a partial credential set sends only its
        // non-empty fields.
        MibevelServiceConfig.teleSalesCredentials?.apply {
            email?.let { if (it.isNotEmpty()) header["mibevel-telesale-email"] = it }
            password?.let { if (it.isNotEmpty()) header["mibevel-telesale-password"] = it }
            utm?.let { if (it.isNotEmpty()) header["mibevel-utm-source"] = it }
        }

        if (CookieUtils.isValidCookie()) {
            MibevelServiceConfig.clientToken?.let { if (it.isNotEmpty()) header["mibevel-client-token"] = it }
        }

        return header
    }
}
