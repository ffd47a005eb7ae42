/*
 * Maps each ModuleName to one controller instance, all built together the first time any lookup
 * touches the map. Each lookup casts the stored instance to the interface the caller needs:
 * RedirectInterface to open a screen, ControllerInterface for actions, and
 * RedirectSimpleController for badge counts. A lookup yields null, or 0 for badges, when the
 * module is not registered or its controller lacks that interface. Both redirect overloads go
 * through getRedirect, so an unknown module makes them do nothing.
 */
package br.com.mibevel.redirect

import android.app.Activity
import android.content.Context
import br.com.mibevel.album.controller.AlbumBrowserController
import br.com.mibevel.album.controller.LookBookController
import br.com.mibevel.base.controller.CartController
import br.com.mibevel.base.controller.CashbackController
import br.com.mibevel.base.controller.EditClientPasswordController
import br.com.mibevel.base.controller.HomeController
import br.com.mibevel.base.controller.LoginController
import br.com.mibevel.base.controller.ReportBugController
import br.com.mibevel.base.controller.ShoppingListController
import br.com.mibevel.base.controller.SplashController
import br.com.mibevel.brandspage.controller.BrandListController
import br.com.mibevel.brandspage.controller.BrandPageController
import br.com.mibevel.browser.controller.BrowserController
import br.com.mibevel.client.controller.ClientAddressController
import br.com.mibevel.client.controller.EditClientController
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.orders.controller.OrderController
import br.com.mibevel.orders.controller.OrderListController
import br.com.mibevel.favorite.controller.FavoriteController
import br.com.mibevel.pdfview.PDFViewController
import br.com.mibevel.product.controller.ProductController
import br.com.mibevel.redirect.interfaces.RedirectInterface
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.saleschannel.utils.manager.SimpleSalesChannelManager
import br.com.mibevel.search.controller.SearchController
import br.com.mibevel.search.controller.SearchResultController
import br.com.mibevel.store.lojaspompeia.blog.controller.PompeiaBlogController
import br.com.mibevel.store.lojaspompeia.card.controller.PompeiaCardController
import br.com.mibevel.subscription.controller.SubscriptionController

/**
 * Joins the modules: each module's controller is registered here, one line each, and every redirect
 * to a module goes through it.
 */
object RedirectController {

    /**
     * Typed as Any because the controllers differ in which interfaces they implement; the sales
     * channel entry is an anonymous subclass of SimpleSalesChannelManager. Being lazy, every
     * controller is constructed once, on first access, and is then shared by all callers for the
     * life of the process.
     */
    private val modules: Map<ModuleName, Any> by lazy {
        mapOf(
            ModuleName.SPLASH_SCREEN to SplashController(),
            ModuleName.HOME to HomeController(),
            ModuleName.LOGIN to LoginController(),
            ModuleName.EDIT_CLIENT to EditClientController(),
            ModuleName.EDIT_CLIENT_PASSWORD to EditClientPasswordController(),
            ModuleName.REGISTER_ADDRESS to ClientAddressController(),
            ModuleName.SEARCH to SearchController(),
            ModuleName.SEARCH_RESULT to SearchResultController(),
            ModuleName.PRODUCT to ProductController(),
            ModuleName.CART to CartController(),
            ModuleName.REPORT_BUG to ReportBugController(),
            ModuleName.SALES_CHANNEL to object : SimpleSalesChannelManager() {},
            ModuleName.INTERNAL_BROWSER to BrowserController(),
            ModuleName.PDF_VIEW to PDFViewController(),
            ModuleName.BRANDS_LIST to BrandListController(),
            ModuleName.BRANDS_PAGE to BrandPageController(),
            ModuleName.POMPEIA_BLOG to PompeiaBlogController(),
            ModuleName.POMPEIA_CARD to PompeiaCardController(),
            ModuleName.ORDER to OrderController(),
            ModuleName.ORDER_LIST to OrderListController(),
            ModuleName.CASHBACK to CashbackController(),
            ModuleName.SUBSCRIPTION to SubscriptionController(),
            ModuleName.FAVORITES to FavoriteController(),
            ModuleName.SHOPPING_LIST to ShoppingListController(),
            ModuleName.ALBUM_LOOK_BOOK to LookBookController(),
            ModuleName.ALBUM_BROWSER to AlbumBrowserController(),
        )
    }

    /**
     * Null both for a module missing from the map and for one whose controller does not implement
     * RedirectInterface; callers cannot tell the two cases apart.
     */
    @JvmStatic
    fun getRedirect(module: ModuleName): RedirectInterface? = modules[module] as? RedirectInterface

    /**
     * Same lookup as getRedirect, but for ControllerInterface; a RedirectSimpleController passes
     * both casts.
     */
    @JvmStatic
    fun getController(module: ModuleName): ControllerInterface? = modules[module] as? ControllerInterface

    /**
     * The count on the module's menu badge.
     */
    @JvmStatic
    fun getBadgeCount(module: ModuleName): Int = (modules[module] as? RedirectSimpleController)?.getBadgeCount() ?: 0

    /**
     * JvmOverloads gives Java callers a form without param. The target's own redirect decides what
     * opens; a RedirectSimpleController, for example, starts the Intent it builds from param.
     */
    @JvmStatic
    @JvmOverloads
    fun redirect(context: Context, module: ModuleName, param: Any? = null) {
        getRedirect(module)?.redirect(context, param)
    }

    /**
     * Starts the screen for a result, so the activity's onActivityResult later receives
     * requestCode; does nothing for unknown modules.
     */
    @JvmStatic
    @JvmOverloads
    fun redirect(activity: Activity, module: ModuleName, requestCode: Int, param: Any? = null) {
        getRedirect(module)?.redirect(activity, requestCode, param)
    }
}
