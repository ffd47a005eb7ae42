package br.com.mibevel.product

import android.app.Activity
import android.view.View
import br.com.mibevel.Backend
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.launch
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.texts
import com.google.gson.Gson
import org.robolectric.Robolectric

/**
 * The search and product tests' start: the backend, and the home as the splash leaves it (the
 * store preference loaded, with changes to its configuration).
 */
object Shop {

    lateinit var backend: BackendServer

    fun home(vararg config: Pair<String, Any>): HomeActivity {
        backend = Backend.start()
        CartRepository.instance.clearCart()
        config.forEach { (key, value) -> backend.start.configuration.add(key, Gson().toJsonTree(value)) }
        val preference = Gson().fromJson(backend.start.storePreference.toString().replace("{base}", backend.baseUrl), StorePreference::class.java)
        Cache().saveStorePreference(preference)
        StoreConfig.updateConfig(preference)
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    /** The cart the backend keeps for this session: (sku, quantity) of each item. */
    fun cart() = backend.cart.cart(MibevelServiceConfig.sessionKey).getAsJsonArray("Items").map { it.asJsonObject["SkuId"].asString to it.asJsonObject["Quantity"].asInt }
}

/** Follows a redirect from this screen to the screen it opens. */
fun <T : Activity> Activity.follow(module: ModuleName, param: Any? = null): T {
    RedirectController.redirect(this, module, param)
    return launch(awaitStarted())
}

/** The texts a view shows, prices with plain spaces. */
fun shown(view: View) = texts(view).map { it.replace('\u00a0', ' ') }

/** The texts a view shows once it shows some that pass the check. */
fun View.awaitTexts(check: (List<String>) -> Boolean = { it.isNotEmpty() }): List<String> = awaitMain { shown(this).takeIf(check) }

/** Lays the view out on a phone's screen, as a frame would: lists and pagers then make their rows. */
fun View.layOut() {
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
    layout(0, 0, measuredWidth, measuredHeight)
}

/** The latest dialog once shown and laid out. */
fun <T : android.app.Dialog> latestDialog(): T {
    @Suppress("UNCHECKED_CAST")
    val dialog = awaitMain { org.robolectric.shadows.ShadowDialog.getLatestDialog() as? T }
    dialog.window!!.decorView.layOut()
    return dialog
}

/** Taps the option (a variation's value) shown with this text. */
fun android.app.Dialog.choose(value: String) = window!!.decorView.findViewWithTag<View>(value).performClick()
