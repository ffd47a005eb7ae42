/*
 * Checks the subscription list reached from the profile, with each row's frequency, product count,
 * next payment and status, and the footer that opens the about page. ShadowIntegrationUrl answers
 * the about page's base URL with the integration setting, so the WebView's last loaded URL can be
 * fetched and its content checked. Without a client, or with a client who has no subscriptions,
 * the list closes itself and opens the about page instead.
 */
package br.com.mibevel.subscription

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.mibevel.R
import br.com.mibevel.album.tap
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.cart.Carts
import br.com.mibevel.client.presentation.edit.EditClientActivity
import br.com.mibevel.launch
import br.com.mibevel.store.ShadowIntegrationUrl
import br.com.mibevel.subscription.Subscriptions.home
import br.com.mibevel.subscription.Subscriptions.rows
import br.com.mibevel.subscription.Subscriptions.subscriptions
import br.com.mibevel.subscription.presentation.about.SubscriptionAboutActivity
import br.com.mibevel.subscription.presentation.list.SubscriptionListActivity
import br.com.mibevel.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowIntegrationUrl::class])
class SubscriptionListTest {

    @After
    fun stop() = Carts.stop()

    /**
     * The class name of the screen the list started, which is the about page when the list has
     * nothing to show.
     */
    private fun SubscriptionListActivity.aboutOpened() = awaitStarted().component!!.className

    @Test
    fun theProfilesRowListsTheClientsSubscriptionsWithTheirStatusAndReadMoreShowsTheStorePage() {
        val profile = launch<EditClientActivity>(home().tap("Meu perfil"))
        val row = profile.findViewById<View>(R.id.profile_menu_subscriptions)
        assertEquals(listOf("Minhas assinaturas"), texts(row))
        row.performClick()
        val list = launch<SubscriptionListActivity>(profile.awaitStarted())

        val rows = list.rows()
        assertEquals(listOf("Entrega a cada 30 dias", "2 produtos"), texts(rows[0]).take(2))
        // Only the prefix is compared; the rest of the line is not checked.
        assertTrue(texts(rows[0])[2].startsWith("Próximo pagamento em "))
        // The paused row's next-payment line is filtered out, so the check holds whether or not
        // that row shows one.
        assertEquals(listOf("Entrega a cada 15 dias", "1 produto", "Pausada"), texts(rows[1]).filter { !it.startsWith("Próximo") })
        assertEquals(listOf("Entrega a cada 60 dias", "1 produto", "Cancelada"), texts(rows[2]))
        // A cancelled status is drawn in its own colour resource.
        assertEquals(ContextCompat.getColor(list, R.color.subscription_canceled_color), rows[2].findViewById<TextView>(R.id.subscription_status).currentTextColor)

        assertEquals(listOf("Sobre as assinaturas"), texts(rows[3]))
        rows[3].performClick()
        val about = launch<SubscriptionAboutActivity>(list.awaitStarted())
        val url = shadowOf(about.findViewById<WebView>(R.id.in_app_browser_web_view)).lastLoadedUrl
        // Spaces are escaped so java.net.URL can fetch the address, which points at the
        // integration setting through the shadow.
        assertTrue(URL(url.replace(" ", "%20")).readText().startsWith("<h2>Assinaturas</h2>"))
    }

    @Test
    fun withoutAClientOrWithoutSubscriptionsTheAboutPageOpensInstead() {
        val home = home(null)
        val nobody = home.subscriptions()
        // With no client, the list finishes at once and starts the about page.
        assertTrue(nobody.isFinishing)
        assertEquals(SubscriptionAboutActivity::class.java.name, nobody.aboutOpened())

        // With a client logged in, the list still gives way to the about page, as expected for a
        // client without subscriptions.
        Carts.logIn("bruno.lima@example.com")
        val none = home.subscriptions()
        assertEquals(SubscriptionAboutActivity::class.java.name, none.aboutOpened())
        assertTrue(none.isFinishing)
    }
}
