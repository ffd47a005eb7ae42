/*
 * Turns a Redirect's numeric type into an action. A few types are handled here directly: logoff
 * through a LOGIN action, notification settings, app rating and sales-channel logoff. Every other
 * type is mapped to a ModuleName, and the RedirectInterface for that module is fetched from
 * RedirectController and invoked. isEnabled and evaluate dispatch on the same type codes and share
 * getModuleInterface, so callers can check availability before navigating.
 */
package br.com.mibevel.redirect.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.interfaces.RedirectInterface
import br.com.mibevel.redirect.model.RedirectWithCustomString
import br.com.mibevel.saleschannel.controller.SalesChannelController
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Evaluates redirects
 */
object RedirectEvaluator {

    const val SCREEN_TITLE = "ScreenTitleExtra"

    @JvmStatic
    fun isEnabled(context: Context, redirect: Redirect?): Boolean {
        if (redirect == null)
            return false

        // Types 8, 22 and 23 are always enabled, and 26 depends only on a sales channel existing.
        // All other types ask the module's interface, and unmapped types give false. Because this
        // also goes through getModuleInterface, checking enablement of a titled redirect already
        // reports a menu click.
        return when (redirect.type) {
            8, 22, 23 -> true
            26 -> SalesChannelController.hasSalesChannel()
            else -> getModuleInterface(redirect)?.isEnabled ?: false
        }

    }

    @JvmStatic
    private fun evaluate(context: Context, redirect: RedirectInterface?, param: Any? = null): Boolean {
        // A false result means nothing was started, either because no module matched or because
        // the module is disabled; true means redirect was called.
        if (redirect == null || !redirect.isEnabled)
            return false

        redirect.redirect(context, param)

        return true
    }


    @JvmStatic
    private fun callAction(context: Context, module: ModuleName, action: String, param: Any?): Boolean =
            if (Controller.hasAction(module, action))
                Controller.callAction(context, module, action, param)
            else
                false

    
    @Deprecated("Does not pass Title or Param", ReplaceWith("RedirectEvaluator.evaluate(context, redirect)", imports = arrayOf("br.com.mibevel.redirect.utils.RedirectEvaluator")))
    @JvmStatic
    @JvmOverloads
    fun evaluate(context: Context, redirect: Redirect, title: String?, param: Any? = null): Boolean {
        // The title and param arguments are dropped, and the call goes to the two-argument
        // overload.
        return evaluate(context, redirect)
    }


    @JvmStatic
    fun evaluate(context: Context, redirect: Redirect): Boolean {
        // Type 25 runs the LOGIN module's logoff action rather than the LOGIN redirect that
        // getModuleInterface maps it to. Types 22, 23 and 26 never consult a module.
        return when (redirect.type) {
            25 -> callAction(context, ModuleName.LOGIN, "defaultLogoffAction", null)
            22 -> startNotificationSettingsActivity(context)
            23 -> doAppRate(context)
            // Types 3 and 4 pass a RedirectWithCustomString with a null string as the param, while
            // the else branch passes the Redirect itself.
            3,
            4 -> evaluate(context, getModuleInterface(redirect), RedirectWithCustomString(redirect, null))
            26 -> if (SalesChannelController.hasSalesChannel()) {
                SalesChannelController.logoffSalesChannel(context)
                true
            } else {
                false
            }
            else -> evaluate(context, getModuleInterface(redirect), redirect)
        }
    }

    @JvmStatic
    fun getModuleInterface(redirect: Redirect?): RedirectInterface? {
        if (redirect == null)
            return null

        // Several codes share a module: 6 and 10 map to ORDER, 9 and 46 to HOME, 16 and 39 to
        // MAGAZINE, 32 and 42 to USER_POINTS_PROGRAM, and 25 and 1002 to LOGIN. Gaps such as 13 or
        // 20 fall to null.
        val module = when (redirect.type) {
            0 -> ModuleName.PRODUCT

            1,
            2,
            3,
            4,
            7,
            30 -> ModuleName.SEARCH_RESULT

            5 -> ModuleName.CART
            6 -> ModuleName.ORDER
            8 -> ModuleName.PUSH_IMAGE
            9 -> ModuleName.HOME
            10 -> ModuleName.ORDER
            11 -> ModuleName.CATEGORY_TREE
            12 -> ModuleName.SHOPPING_LIST
            14 -> ModuleName.STORE_MAP
            15 -> ModuleName.CALL_CENTER
            16 -> ModuleName.MAGAZINE
            17 -> ModuleName.SETTINGS
            18 -> ModuleName.USER_MESSAGES
            19 -> ModuleName.FAVORITES
            21 -> ModuleName.CUSTOM_PAGE
            24 -> ModuleName.REPORT_BUG
            25 -> ModuleName.LOGIN
            27 -> ModuleName.ORDER_LIST
            28 -> ModuleName.USER_RATINGS
            29 -> ModuleName.EXTERNAL_BROWSER
            31 -> ModuleName.TECHNICAL_ASSISTANCE
            32 -> ModuleName.USER_POINTS_PROGRAM
            37 -> ModuleName.FREQUENTLY_ASKED_QUESTIONS
            38 -> ModuleName.INCIDENT
            39 -> ModuleName.MAGAZINE
            40 -> ModuleName.SAC
            41 -> ModuleName.ALBUM_EVENT
            42 -> ModuleName.USER_POINTS_PROGRAM
            43 -> ModuleName.PUSH_LIST
            44 -> ModuleName.ALBUM_LOOK_BOOK
            45 -> ModuleName.ALBUM_BROWSER
            46 -> ModuleName.HOME
            47 -> ModuleName.ZEN_DESK_CHAT
            48 -> ModuleName.ZEN_DESK_SUPPORT
            49 -> ModuleName.QR_CODE_SCANNER
            50 -> ModuleName.SUBSCRIPTION
            51 -> ModuleName.REMINDERS
            52 -> ModuleName.LIVE_STREAM
            53 -> ModuleName.INTERNAL_BROWSER
            54 -> ModuleName.POMPEIA_BLOG
            55 -> ModuleName.POMPEIA_CARD
            56 -> ModuleName.AUGMENTED_REALITY
            58 -> ModuleName.CLUB
            60 -> ModuleName.BRANDS_PAGE
            61 -> ModuleName.BRANDS_LIST
            1001 -> ModuleName.SPLASH_SCREEN
            1002 -> ModuleName.LOGIN
            1003 -> ModuleName.EDIT_CLIENT_PASSWORD
            1004 -> ModuleName.EDIT_CLIENT
            1006 -> ModuleName.CASHBACK
            1007 -> ModuleName.PDF_VIEW

            else -> null
        }

        if (module == null)
            return null

        // A click is reported only for titled redirects outside the search modules. For example,
        // type 0 with a non-empty title reports "PRODUCT", while type 1 reports nothing.
        if (!redirect.title.isNullOrEmpty() &&
                module != ModuleName.SEARCH_RESULT &&
                module != ModuleName.SEARCH )
            ExternalApis.clickMenuItem(module.name)

        return RedirectController.getRedirect(module)
    }

    private fun doAppRate(context: Context): Boolean {
        // The store-app scheme is tried first. If no activity handles it, the web store URL is
        // opened instead; that second start is not wrapped, so its own failure propagates. The
        // result is true in both cases.
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val rateIntent = Intent(Intent.ACTION_VIEW, uri)

        try {
            context.startActivity(rateIntent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                    Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName))
            )
        }

        return true
    }

    private fun startNotificationSettingsActivity(context: Context): Boolean {
        // Always reports true once startActivity returns, since the intent is built
        // unconditionally.
        context.startActivity(createNotificationSettingsIntent(context))
        return true
    }

    fun createNotificationSettingsIntent(context: Context): Intent {
        val intent = Intent()

        when {
            // On Lollipop and later this opens the per-app notification screen, with the package
            // supplied under both extra keys plus the uid. Older versions open the general app
            // details page through a package: URI.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"

                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
            }
            else -> {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + context.packageName)
            }
        }

        return intent
    }
}
