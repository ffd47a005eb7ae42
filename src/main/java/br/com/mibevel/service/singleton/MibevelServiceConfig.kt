/*
 * Holds process-wide service settings for the networking layer. Fixed values and device info come
 * from Android resources, the package manager and secure settings. Mutable values are cached in
 * private fields and mirrored to shared preferences. A getter loads from preferences while its
 * field is null and otherwise returns the cached value. Setters update the cache first and then
 * persist with apply(). Every property goes through the application instance, so that instance
 * must exist before any of them is read.
 */
package br.com.mibevel.service.singleton

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import br.com.mibevel.R
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.provider.model.TeleSalesCredentials
import br.com.mibevel.service.MibevelApplication
import com.google.gson.Gson

object MibevelServiceConfig {

	private const val SERVICE_URL_KEY = "ServiceUrlKey"
	private const val SERVICE_INTEGRATION_URL_KEY = "ServiceIntegrationUrlKey"
	private const val SCOPE_KEY = "MibevelServiceConfigScopeKey"
	private const val SESSION_KEY = "SessionKey"
	private const val SALES_CHANNEL_KEY = "MibevelServiceConfigSalesChannelKey"
	private const val TELE_SALES_KEY = "MibevelServiceConfigTeleSalesKey"
	private const val CLIENT_TOKEN = "MibevelClientToken"
	private const val DELIVERY_INFO = "MibevelServiceConfigDeliveryInfo"
	const val WHITE_LABEL_KEY = "MibevelServiceConfigWhiteLabelKey"
	const val WHITE_LABEL_POSTAL_CODE = "MibevelServiceConfigWhiteLabelPostalCode"

	/**
	 * Cache fields: null means not loaded yet, so a getter reads preferences again for as long as
	 * its field stays null.
	 */
	private var mUrl: String? = null
	private var mIntegration: String? = null
	private var mScope: String? = null
	private var mSessionKey: String? = null
	private var mSalesChannel: SalesChannel? = null
	private var mTeleSalesCredentials: TeleSalesCredentials? = null
	private var mWhiteLabelId: String? = null
	private var mWhiteLabelSelectedPostalCode: String? = null
	private var mClientToken: String? = null
	private var mDeliveryInfo: String? = null

	/**
	 * Get unique device identifier (Android Id).
	 *
	 * @return This device id.
	 */
	@get:SuppressLint("HardwareIds")
	@JvmStatic
	val deviceId: String
		get() {

			val androidId = " ${Settings.Secure.ANDROID_ID}"
			// substring(1) drops the leading space added above, so the lookup key is
			// Settings.Secure.ANDROID_ID itself.
			return Settings.Secure.getString(context.contentResolver, androidId.substring(1))
		}

	/**
	 * Get application version name.
	 *
	 * @return This app version name.
	 */
	@JvmStatic
	val versionName: String
		get() {

			// Any failure, such as the package not being found, falls back to "0.0.0".
			return try {

				val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
				pInfo.versionName

			} catch (e: Exception) {
				"0.0.0"
			}

		}

	/**
	 * Both timeouts come from integer resources and are read again on each access, not cached.
	 */
	@JvmStatic
	val requestTimeoutMilliseconds: Int
		get() = context.resources.getInteger(R.integer.MIBEVEL_SERVICE_REQUEST_TIMEOUT)

	@JvmStatic
	val requestPlaceOrderTimeoutMilliseconds: Int
		get() = context.resources.getInteger(R.integer.MIBEVEL_SERVICE_REQUEST_TIMEOUT_PLACE_ORDER)

	@JvmStatic
	var url: String?
		get() {

			// The first read falls back to the MIBEVEL_API string resource when no URL has been
			// saved, and the result is cached until the setter runs.
			if (this.mUrl != null) return this.mUrl

			this.mUrl = sharedPreference.getString(SERVICE_URL_KEY, context.getString(R.string.MIBEVEL_API))

			return this.mUrl

		}
		set(value) {

			this.mUrl = value

			sharedPreference.edit().putString(SERVICE_URL_KEY, value).apply()

		}

	var integration: String
		get() {

			if (this.mIntegration != null) return this.mIntegration!!

			var url = sharedPreference.getString(SERVICE_INTEGRATION_URL_KEY, context.getString(R.string.MIBEVEL_NEW_API_URL))

			// On first load, a stored empty string is replaced by the MIBEVEL_NEW_API_URL
			// resource, just like a missing one. A value assigned through the setter is cached as
			// given, even if it is empty.
			if (url == null || url.isEmpty()) {
				url = context.getString(R.string.MIBEVEL_NEW_API_URL)
			}

			this.mIntegration = url

			return this.mIntegration!!

		}
		set(value) {

			this.mIntegration = value

			sharedPreference.edit().putString(SERVICE_INTEGRATION_URL_KEY, value).apply()

		}

	@JvmStatic
	var scope: String?
		get() {

			if (this.mScope != null) return this.mScope!!

			// Defaults to the MIBEVEL_STORE_DEEPLINK resource when nothing is stored.
			// ServiceInterceptor sends this value as mibevel-scope only when it is non-empty.
			this.mScope = sharedPreference.getString(SCOPE_KEY, context.getString(R.string.MIBEVEL_STORE_DEEPLINK))

			return this.mScope

		}
		set(value) {

			this.mScope = value

			sharedPreference.edit().putString(SCOPE_KEY, value).apply()

		}

	@JvmStatic
	val apiKey: String
		get() = context.getString(R.string.MIBEVEL_API_KEY)

	/**
	 * Returns the object itself, so Java code can still call MibevelServiceConfig.getInstance().
	 */
	@Deprecated("Use the static call")
	@JvmStatic
	val instance: MibevelServiceConfig
		get() = this

	@JvmStatic
	var sessionKey: String?
		get() {
			if (mSessionKey != null) return mSessionKey

			// An absent key yields an empty string, and that string is cached, so later reads do
			// not touch preferences.
			mSessionKey = sharedPreference.getString(SESSION_KEY, "")

			return mSessionKey

		}
		set(value) {

			mSessionKey = value

			sharedPreference.edit().putString(SESSION_KEY, value).apply()

		}


	@JvmStatic
	var deliveryInfo: String?
		get() {
			if (mDeliveryInfo == null) {
				mDeliveryInfo = sharedPreference.getString(DELIVERY_INFO, "")
			}
			return mDeliveryInfo
		}

		set(value) {
			mDeliveryInfo = value
			// Setting null clears both the cache and the stored key, so the next read returns the
			// empty-string default.
			value?.apply {
				sharedPreference.edit().putString(DELIVERY_INFO, this).apply()
			} ?: run {
				sharedPreference.edit().remove(DELIVERY_INFO).apply()
			}
		}

	/**
	 * Get and set authorization teleSales key credentials
	 */
	@JvmStatic
	var teleSalesCredentials: TeleSalesCredentials?
		get() {
			if (mTeleSalesCredentials == null) {
				 try{
					// Credentials are stored as Gson JSON. An empty or absent entry parses to
					// null, which leaves the cache null, so preferences are read again on the next
					// access. Malformed JSON is caught and also becomes null.
					mTeleSalesCredentials = Gson().fromJson(sharedPreference.getString(TELE_SALES_KEY, ""), TeleSalesCredentials::class.java)
				} catch (e: Exception) {
					mTeleSalesCredentials = null
				}
			}
			return mTeleSalesCredentials
		}

		set(value) {
			mTeleSalesCredentials = value
			value?.apply {
				sharedPreference.edit().putString(TELE_SALES_KEY, Gson().toJson(this)).apply()
			} ?: run {
				sharedPreference.edit().remove(TELE_SALES_KEY).apply()
			}
		}


	/**
	 * Sales Channel
	 */
	@JvmStatic
	var salesChannel: SalesChannel?
		get() {
			if (mSalesChannel == null) {
				try{
					// Uses the same JSON round trip as teleSalesCredentials, with the SalesChannel
					// class.
					mSalesChannel = Gson().fromJson(sharedPreference.getString(SALES_CHANNEL_KEY, ""), SalesChannel::class.java)
				} catch (e: Exception) {
					mSalesChannel = null
				}
			}
			return mSalesChannel
		}

		set(value) {
			mSalesChannel = value
			value?.apply {
				sharedPreference.edit().putString(SALES_CHANNEL_KEY, Gson().toJson(this)).apply()
			} ?: run {
				sharedPreference.edit().remove(SALES_CHANNEL_KEY).apply()
			}
		}


	/**
	 * Get and set whiteLabelId.
	 */
	@JvmStatic
	var whiteLabelId: String?
		get() {
			if (mWhiteLabelId == null) {
				try{
					// The catch covers getString failing, for example when a non-String value is
					// stored under this key, and it returns null without caching anything.
					mWhiteLabelId = sharedPreference.getString(WHITE_LABEL_KEY, "")
				} catch (e: Exception) {
					return null
				}
			}
			return mWhiteLabelId
		}

		set(value) {
			mWhiteLabelId = value
			value?.apply {
				sharedPreference.edit().putString(WHITE_LABEL_KEY, this).apply()
			} ?: run {
				sharedPreference.edit().remove(WHITE_LABEL_KEY).apply()
			}
		}

	/**
	 * Get and set white label selected postal code.
	 */
	@JvmStatic
	var whiteLabelSelectedPostalCode: String?
		get() {
			if (mWhiteLabelSelectedPostalCode == null) {
				try{
					mWhiteLabelSelectedPostalCode = sharedPreference.getString(WHITE_LABEL_POSTAL_CODE, "")
				} catch (e: Exception) {
					return null
				}
			}
			return mWhiteLabelSelectedPostalCode
		}

		set(value) {
			mWhiteLabelSelectedPostalCode = value
			value?.apply {
				sharedPreference.edit().putString(WHITE_LABEL_POSTAL_CODE, this).apply()
			} ?: run {
				sharedPreference.edit().remove(WHITE_LABEL_POSTAL_CODE).apply()
			}
		}

	/**
	 * Get and set client token authentication.
	 */
	@JvmStatic
	var clientToken: String?
		get() {
			// ServiceInterceptor sends this token only when CookieUtils.isValidCookie() is true,
			// so a stored token alone does not reach requests.
			if (mClientToken == null) {
				try{
					mClientToken = sharedPreference.getString(CLIENT_TOKEN, "")
				} catch (e: Exception) {
					return null
				}
			}
			return mClientToken
		}

		set(value) {
			mClientToken = value
			value?.apply {
				sharedPreference.edit().putString(CLIENT_TOKEN, this).apply()
			} ?: run {
				sharedPreference.edit().remove(CLIENT_TOKEN).apply()
			}
		}

	/**
	 * @return The application's context.
	 */
	private val context: Context
		get() = MibevelApplication.getInstance()


	/**
	 * @return This preference of app.
	 */
	private val sharedPreference: SharedPreferences
		get() = MibevelConfig.getInstance().getSharedPreferences(context)

	/**
	 * Returns a constant literal that is not read from resources or preferences.
	 */
	@JvmStatic
	val buildHash: String
		get() = "458da3066"

}
