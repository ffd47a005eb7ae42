package br.com.mibevel.cart

import android.view.MenuItem
import br.com.mibevel.Backend
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.CartActivity
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.launch
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.robolectric.Robolectric

/**
 * The cart and checkout tests' start: the backend, the store preference as the splash leaves it
 * (with changes to its configuration), no client logged in and no cart kept; and what they read on
 * the backend's side.
 */
object Carts {

    lateinit var backend: BackendServer

    fun start(vararg config: Pair<String, Any>): BackendServer {
        backend = Backend.start()
        CartRepository.instance.clearCart()
        ClientUtils.logout()
        config.forEach { (key, value) -> backend.start.configuration.add(key, Gson().toJsonTree(value)) }
        val preference = Gson().fromJson(backend.start.storePreference.toString().replace("{base}", backend.baseUrl), StorePreference::class.java)
        Cache().saveStorePreference(preference)
        StoreConfig.updateConfig(preference)
        return backend
    }

    fun stop() = Backend.stop()

    /** The session's cart on the backend. */
    fun cart(): JsonObject = backend.cart.cart(MibevelServiceConfig.sessionKey)

    /** (sku, quantity) of each item of the session's cart. */
    fun items() = cart().getAsJsonArray("Items").map { it.asJsonObject["SkuId"].asString to it.asJsonObject["Quantity"].asInt }

    /** Items bought before the test, from each sku's first seller. */
    fun buy(vararg items: Pair<String, Int>) = items.forEach { (id, quantity) ->
        val (product, sku) = backend.cart.catalogue.sku(id)!!
        backend.cart.add(cart(), product, sku, sku.getAsJsonArray("Sellers")[0].asJsonObject, quantity)
    }

    /** The client as the login screen leaves it on the device. */
    fun logIn(email: String = "ana.souza@example.com") =
        ClientUtils.save(Gson().fromJson(backend.account.loggedIn(backend.account.client(email)!!), ClientData::class.java))

    /** The cart screen, as the home's cart item (the CART redirect) opens it. */
    fun cartScreen(): CartActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.onOptionsItemSelected(home.menuItem("Carrinho"))
        return launch(home.awaitStarted())
    }

    fun MibevelBaseActivity.menuItem(title: String): MenuItem =
        toolbar.menu.let { menu -> (0 until menu.size()).map { menu.getItem(it) }.first { it.title == title } }
}
