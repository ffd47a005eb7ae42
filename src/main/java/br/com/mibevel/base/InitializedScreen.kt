/*
 * Runs the launch sequence. It checks connectivity, sets up the session key and first-run cart
 * state, and then starts three asynchronous loads: the store preference, the theme and the font
 * file. Each load's callback bumps a shared counter, and when all three have answered,
 * onCompleteDownload checks the cached results and hands off to initializeApp. initializeApp
 * enforces a minimum app version, routes to the terms or login screens, and opens the app. On
 * failure an error placeholder offers a retry that reruns init, and the static appOpen flag lets
 * later launches in the same process skip the downloads.
 */
package br.com.mibevel.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import br.com.mibevel.base.utils.ExceptionHandler
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.configurationpresenter.ConfigurationCallback
import br.com.mibevel.configurationpresenter.ConfigurationService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CustomMenu
import br.com.mibevel.provider.model.DTOMibevelVersion
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.provider.model.Version
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.ServiceFile
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.splash.permission.presentation.PermissionActivity
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.base.DeviceUtil
import br.com.mibevel.utils.base.LoginUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.applicationVersion
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

import com.google.gson.Gson

import java.io.File

import androidx.core.net.toUri

/**
 * Open so subclasses can replace openApp, showLoadingError and the download hooks.
 */
open class InitializedScreen : MibevelBaseActivity() {

	companion object {
		/**
		 * Intent extra key exposed to other screens; this class never reads it.
		 */
		const val OPEN_STORE_LOCATION_ID = "ExtraOpenStoreLocationId"
		/**
		 * Process-wide, so it survives across instances; set only after the version and terms
		 * checks pass.
		 */
		private var appOpen: Boolean = false

		/**
		 * Number of callbacks onCompleteDownload waits for: config, theme and font.
		 */
		private const val totalEssentials = 3

		/**
		 * Preference key whose missing value is read as true.
		 */
		private const val FIRST_OPEN = "firstOpen"

		private const val MIBEVEL_FONT_URL = "https://static.cdn.example/fonts/app-font.ttf"
	}

	/**
	 * 0 means the store preference loaded; otherwise it holds the error code of the last config or
	 * SizeBay failure, and showLoadingError receives it.
	 */
	private var essentialConfigLoad: Int = 0
	/**
	 * Reset in loadEssentials and incremented on both success and failure.
	 */
	private var loadedEssentials: Int = 0
	/**
	 * Set only when the SizeBay session request succeeds.
	 */
	private var loadedSizebay: Boolean = false
	private var loadingContainer: View? = null
	private var errorLoadingPlaceHolder: MibevelPlaceHolder? = null
	private var redirectPlaceholder: MibevelPlaceHolder? = null
	/**
	 * When true, this screen stays open after the app opens without a login; it starts false and
	 * nothing here changes it.
	 */
	private var preventFinishOnStart: Boolean = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Register for any system exceptions
		Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler(applicationContext))

		init()
	}

	/**
	 * The retry buttons call this, so every retry rebuilds the layout before restarting the loads.
	 */
	private fun init() {
		changeImageToLayout()
		postCreate()
	}

	private fun postCreate() {
		if (!Methods.isNetworkConnected(context)) {
			// -2 selects the retry-only placeholder in showLoadingError.
			showLoadingError(-2)
			return
		}

		StoreTheme.init(this)

		configureSessionKey()

		clearCartOnFirstStartUp()

		loadEssentials()
	}

	private fun changeImageToLayout() {
		// Calling this again on retry replaces the old views, which hides any placeholder that was
		// visible.
		setContentView(R.layout.activity_splash_screen)

		loadingContainer = findViewById(R.id.splash_loading_container)
		errorLoadingPlaceHolder = findViewById(R.id.splash_screen_error_placeholder)

		errorLoadingPlaceHolder?.apply {
			button?.setCustomColor(ContextCompat.getColor(this@InitializedScreen.context, R.color.splash_button_color))
		}

		redirectPlaceholder = findViewById(R.id.splash_screen_error_redirect_placeholder)
	}

	private fun openPermissionTerms() {
		val intent = Intent(this, PermissionActivity::class.java)

		// Forwards a deep link's extras and data to the terms screen, flagging links opened
		// through ACTION_VIEW.
		if (this.intent.data != null) {
			intent.putExtras(this.intent)
			intent.data = this.intent.data

			if (this.intent.action == Intent.ACTION_VIEW) {
				intent.putExtra("IsFromActionView", true)
			}
		}
		startActivity(intent)
	}

	/**
	 * -2 means no network; any other value, including 0 when a cached item is missing, shows the
	 * variant with a footer link to the client website.
	 */
	protected open fun showLoadingError(failEssentialsConfig: Int) {
		loadingContainer?.gone()

		if(failEssentialsConfig == -2) {
			errorLoadingPlaceHolder?.apply {
				visible()
				setTitle(R.string.this_was_unexpected)
				setSubtitle(R.string.error_loading_app_on_initialized)
				setButtonText(R.string.try_again)
				setButtonOnClickListener {
					init()
				}
			}
		}else{
			redirectPlaceholder?.apply {
				visible()
				setTitle(R.string.this_was_unexpected_redirect)
				setSubtitle(R.string.error_loading_app_on_initialized_redirect)
				setButtonText(R.string.try_again)
				setFooterText(R.string.error_loading_app_on_initialized_redirect_footer)
				setButtonOnClickListener {
					init()
				}
				setFooterTextClickListener {
					redirectToClientWebSite()
				}
			}
		}

	}

	private fun configureSessionKey() {
		val context = this

		// A key is generated once and then reused on later launches; the service config receives
		// it on every start.
		if (TextUtils.isEmpty(Methods.getSessionKey(context))) {
			Methods.setSessionKey(context)
		}

		MibevelServiceConfig.sessionKey = Methods.getSessionKey(context)
	}

	private fun clearCartOnFirstStartUp() {
		val pref = MibevelConfig.getInstance().getSharedPreferences(this)
		// The default of true makes the first run clear the cart and store false, so later starts
		// skip this.
		if (pref.getBoolean(FIRST_OPEN, true)) {
			val prefEditor = pref.edit()
			CartRepository.getInstance().clearCart()
			prefEditor.putBoolean(FIRST_OPEN, false)
			prefEditor.apply()
		}
	}


	private fun loadEssentials() {
		loadedEssentials = 0
		loadedSizebay = false
		// Once the app has opened in this process, the downloads are skipped.
		if (appOpen) {
			initializeApp()
			return
		}

		// Results are written to Cache and read back in onCompleteDownload rather than passed
		// along directly.
		val cache = Cache()
		val context = this

		ConfigurationService.getInstance(context).getStorePreference(object : ConfigurationCallback.StorePreferenceReturn {
			override fun returnSuccess(result: StorePreference) {
				// Reset so that a successful retry clears the earlier error code.
				essentialConfigLoad = 0
				cache.saveStorePreference(result)
				StoreConfig.updateConfig(result)
				// Menu icons are prefetched into the image cache; nothing waits for them.
				downloadMenuIcons(StoreConfig.getNavigationMenu(result.configuration))
				onDownloadSuccess(DownloadType.CONFIG)
			}

			override fun returnError(error: MibevelError) {
				essentialConfigLoad = error.code
				onDownloadFailed(DownloadType.CONFIG)
			}
		})

		ConfigurationService.getInstance(context).getMibevelTheme(object : ConfigurationCallback.MibevelThemeReturn {
			override fun returnSuccess(result: MibevelTheme) {
				cache.saveTheme(result)
				onDownloadSuccess(DownloadType.THEME)
			}

			override fun returnError(error: MibevelError) {
				onDownloadFailed(DownloadType.THEME)
			}
		})

		val file = Methods.getMibevelFontFile(context)
		// The font directory is created only when neither the file nor the directory exists, and a
		// mkdir failure is only logged.
		if (!file.exists() && !Methods.getMibevelFontPath(context).exists()) {
			if (!Methods.getMibevelFontPath(context).mkdir())
				Log.wtf(javaClass.simpleName, "Unable to create path \"" + Methods.getMibevelFontPath(context) + "\"")
		}

		// The font is downloaded on every cold start, even if the file already exists.
		ServiceFile.get(MIBEVEL_FONT_URL, file, object : ServiceFile.Callback {
			override fun onSuccess(file: File) {
				onDownloadSuccess(DownloadType.FONT)
			}

			override fun onError(error: MibevelError) {
				onDownloadFailed(DownloadType.FONT)
			}
		})
	}

	private fun downloadMenuIcons(menu: CustomMenu?) {
		menu?.let {
			for (section in it.sections) {
				// Null or empty icon values are skipped.
				if (section.icon != null && section.icon.isNotEmpty())
					Methods.downloadImageForCache(MibevelApplication.getInstance(), section.icon)
				for (item in section.items) {
					if (item.icon != null && item.icon.isNotEmpty())
						Methods.downloadImageForCache(MibevelApplication.getInstance(), item.icon)
				}
			}
		}
	}

	protected enum class DownloadType {
		CONFIG, THEME, FONT
	}

	protected open fun onDownloadSuccess(type: DownloadType) {
		// Failures count the same as successes, so the completion check runs once every load has
		// answered, whatever the outcome.
		loadedEssentials++
		onCompleteDownload()
	}

	protected open fun onDownloadFailed(type: DownloadType) {
		loadedEssentials++
		onCompleteDownload()
	}

	private fun onCompleteDownload() {
		// This returns until all three callbacks are counted or a SizeBay session has been
		// fetched; after two callbacks, for example, loadedEssentials is 2, loadedSizebay is
		// false, and it returns.
		if (loadedEssentials != totalEssentials && !loadedSizebay) return

		val jsonSizeBay = StoreConfig.getObjectAny(ConfigurationEnum.sizeBay)

		// If the store config has a SizeBay entry and no session is stored yet, a session is
		// requested; the checks below run without waiting for it.
		if (jsonSizeBay != null) {
			val session = DeviceUtil.getDeviceInfo(context, DeviceUtil.InfoType.SizeBaySessionId)
			if (session.isNullOrEmpty() && !loadedSizebay) {
				loadSizeBayId()
			}
		}

		val cache = Cache()
		val storePreference = cache.storePreference
		val theme = cache.theme
		// For example, if the config loads but the theme fails and no theme is cached, this calls
		// showLoadingError(0), which shows the redirect placeholder.
		if (essentialConfigLoad == 0 && storePreference != null && theme != null && Methods.getMibevelFontFile(this).exists()) {
			StoreConfig.updateConfig(storePreference)
			StoreTheme.getInstance().setMibevelTheme(theme)
			initializeApp()
		} else {
			showLoadingError(essentialConfigLoad)
		}
	}

	private fun initializeApp() {
		// A missing or unparsable version field skips the minimum-version check.
		val minimumVersion = Gson().fromJson(StoreConfig.getJson(ConfigurationEnum.applicationRequiredVersion), DTOMibevelVersion::class.java)

		if (minimumVersion?.version != null) {
			val requiredVersionEncoded = Version.parse(minimumVersion.version)
			val currentVersionEncoded = Version.parse(this.applicationVersion)
			// If the required version parses greater than the installed one, the update prompt
			// replaces all further startup.
			if (requiredVersionEncoded > currentVersionEncoded) {
				showUpdateAppPlaceHolder(minimumVersion.title, minimumVersion.message)
				return
			}
		}

		// The terms screen receives any deep link, and this screen closes.
		if (AccessTermsManager.requiresTerms()) {
			openPermissionTerms()
			finish()
			return
		}

		// Set before the app opens so that a relaunch in this process goes straight here.
		appOpen = true

		/* Initialize external APIs */
		ExternalApis.initialize(this)

		ExternalApis.sendOpenApp()
		ExternalApis.dispose(this)


		openApp(intent)

		// The app is opened first and the login screen is stacked on top of it, which also
		// finishes this screen.
		if (LoginUtils.requiredLogin() && !ClientUtils.isLogged()) {
			openLoginScreem()
		} else {

			if (!preventFinishOnStart) {
				finish()
			}
		}
	}

	private fun openLoginScreem() {
		val intent = Intent(this, LoginActivity::class.java)
		startActivity(intent)
		finish()
	}

	/**
	 * Delegates to FastInitializedScreen; subclasses may override this.
	 */
	protected open fun openApp(intent: Intent) = FastInitializedScreen.openApp(this, intent)

	private fun showUpdateAppPlaceHolder(titleArg: String?, messageArg: String?) {
		var title: String? = titleArg
		var message: String? = messageArg

		loadingContainer?.gone()

		errorLoadingPlaceHolder?.let {
			it.visible()

			// The default texts apply only when both arguments are null; if only one is given, the
			// other stays null.
			val hasCustomMessage = title != null || message != null
			if (!hasCustomMessage && title == null) {
				title = getString(R.string.label_app_upgrade_required_title)
			}
			it.setTitle(title)

			if (!hasCustomMessage && message == null) {
				message = getString(R.string.label_app_upgrade_required_message)
			}
			it.setSubtitle(message)

			it.setButtonText(R.string.label_app_upgrade_button_title)
			it.setButtonOnClickListener {
				RedirectEvaluator.evaluate(context, Redirect(23))
			}
		}
	}


	private fun redirectToClientWebSite() {
		val website = context.getString(R.string.VTEX_WEBSITE)
		if (website.isEmpty())
			return
		startActivity(Intent(Intent.ACTION_VIEW, website.toUri()))
	}

	private fun loadSizeBayId() {
		Service.get("https://vfr-v3-production.sizebay.technology/api/me/session-id", object : ServiceCallback {
			override fun returnSuccess(stringReturn: String) {
				// Strips the quotes from the JSON string body before storing it as the device's
				// session id.
				val session = stringReturn.replace("\"", "")
				DeviceUtil.setDevice(context, DeviceUtil.InfoType.SizeBaySessionId, session, false)

				// Success only records the flag; no completion check runs from here.
				loadedSizebay = true
			}

			override fun returnError(error: MibevelError) {
				// A SizeBay failure is recorded as a config failure with its error code.
				essentialConfigLoad = error.code
				onDownloadFailed(DownloadType.CONFIG)
			}
		})
	}
}
