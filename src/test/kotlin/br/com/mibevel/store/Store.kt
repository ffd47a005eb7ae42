package br.com.mibevel.store

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.launch
import br.com.mibevel.rows
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.store.lojaspompeia.card.manager.CardBetterManager
import br.com.mibevel.texts
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The card and blog repositories read their base URL from R.string.MIBEVEL_NEW_API_URL itself, the
 * subscriptions' about page from R.string.MIBEVEL_API. Under these tests both strings answer the
 * MibevelServiceConfig.integration setting, which the backend stand-in points at this machine.
 */
@Implements(Resources::class)
class ShadowIntegrationUrl : ShadowResources() {
    @RealObject
    private lateinit var real: Resources

    @Implementation
    protected fun getString(id: Int): String =
        if (id == R.string.MIBEVEL_NEW_API_URL || id == R.string.MIBEVEL_API) MibevelServiceConfig.integration
        else reflector(Original::class.java, real).getString(id)

    @ForType(Resources::class)
    private interface Original {
        @Direct
        fun getString(id: Int): String
    }
}

/** Taps the home menu's item and gives the screen it opens. */
fun <T : Activity> HomeActivity.open(title: String): T {
    val list = findViewById<RecyclerView>(R.id.home_list)
    awaitMain { rows(list).firstOrNull { texts(it) == listOf(title) } }.performClick()
    return launch(awaitStarted())
}

/** Logs a card holder in through the card manager, as the card login does. */
fun logIn(document: String = "11144477735", card: String = "6062820011223344") {
    CardBetterManager.getInstance().login(document, card, null)
    awaitMain { CardBetterManager.getInstance().getLoggedClient() }
}

fun <T : Activity> Activity.next(): T = launch(awaitStarted())

fun Intent.className(): String = component!!.className

/** Taps an item of the popup menu on screen. */
fun clickPopupItem(position: Int) {
    val list = awaitMain { listView(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView) }
    list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
}

private fun listView(view: View?): ListView? = when (view) {
    is ListView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { listView(view.getChildAt(it)) }
    else -> null
}

/** The dialog on screen, once it shows a view with this id. */
fun dialogWith(id: Int): Dialog = awaitMain { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(id) != null } }

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
