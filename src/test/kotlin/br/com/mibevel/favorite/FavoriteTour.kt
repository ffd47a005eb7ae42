/*
 * Walks the favorites part of the start tour. It saves the backend's logged-in JSON for a stored
 * client through ClientUtils, so both screens load that client's data. It then opens favorites and
 * shopping lists from the home menu, waits for each to fill and shows each one.
 */
package br.com.mibevel.favorite

import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.R
import br.com.mibevel.Screens
import br.com.mibevel.album.tap
import br.com.mibevel.awaitMain
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.ShoppingListsActivity
import br.com.mibevel.favorite.presentation.FavoriteActivity
import br.com.mibevel.launch
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.texts
import br.com.mibevel.utils.base.ClientUtils
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus

/**
 * The start tour's favorites part, from the home menu with a client who has some: the favorites and
 * the shopping lists.
 */
fun favoriteTour(home: HomeActivity, backend: BackendServer) {
    // The !! throws if the backend has no client with that address.
    ClientUtils.save(Gson().fromJson(backend.account.loggedIn(backend.account.client("ana.souza@example.com")!!), ClientData::class.java))
    val favorites = launch<FavoriteActivity>(home.tap("Favoritos"))
    // Waits until the favorites adapter has at least one item; takeIf yields null while the list
    // is empty.
    awaitMain { favorites.findViewById<RecyclerView>(R.id.favorite_list).adapter!!.itemCount.takeIf { it > 0 } }
    Screens.show(favorites)
    // Unregisters the favorites screen from the default EventBus, so later posts no longer reach
    // it.
    EventBus.getDefault().unregister(favorites)

    val lists = launch<ShoppingListsActivity>(home.tap("Listas de compras"))
    awaitMain { texts(lists.findViewById(R.id.shopping_lists)).takeIf { it.isNotEmpty() } }
    Screens.show(lists)
}
