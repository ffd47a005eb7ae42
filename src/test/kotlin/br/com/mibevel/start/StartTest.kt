package br.com.mibevel.start

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.FastInitializedScreen
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.launch
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.rows
import br.com.mibevel.splash.permission.presentation.PermissionActivity
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.splash.terms.presentation.AccessTermsActivity
import br.com.mibevel.tempcode.CookieUtils
import br.com.mibevel.texts
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Robolectric runs the real activities on the JVM, so each started intent is read from the shadow
 * and launched by hand rather than opening by itself.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Reassigned for every test; tests change its served configuration or stop and restart this
     * same instance.
     */
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    /**
     * Stopping after each test keeps one test's configuration changes from reaching the next.
     */
    @After
    fun stopBackend() = Backend.stop()

    /**
     * With this version saved the splash skips PermissionActivity; only the terms test leaves it
     * out, and so it sees that screen.
     */
    private fun acceptTerms() = AccessTermsManager.saveAccessTermsSavedVersion("1.0.0")

    /**
     * setup() takes the splash through create, start and resume, which starts its backend
     * requests.
     */
    private fun splash(): InitializedScreen = Robolectric.buildActivity(InitializedScreen::class.java).setup().get()

    /**
     * Waits until the placeholder becomes visible, because the splash shows it only after its
     * requests fail.
     */
    private fun InitializedScreen.placeholder(id: Int): MibevelPlaceHolder =
        awaitMain { findViewById<MibevelPlaceHolder>(id).takeIf { it.visibility == View.VISIBLE } }

    @Test
    fun startReachesHomeWithTheStoresHomeAndMenu() {
        acceptTerms()
        val splash = splash()
        val home = launch<HomeActivity>(splash.awaitStarted())
        assertTrue(splash.isFinishing)

        // The home list loads after the screen, so the full text list is compared only once its
        // first section title has arrived.
        val list = home.findViewById<RecyclerView>(R.id.home_list)
        assertEquals(
            listOf("Destaques da semana", "Cafés especiais", "Frutas da estação", "Novidades", "Lançamentos",
                "Menu", "Compras", "Início", "Ofertas da semana", "Carrinho", "Minha conta", "Meus pedidos", "Favoritos", "Listas de compras", "Meu perfil", "Alterar senha", "Minhas assinaturas", "Meu cashback",
                "Relatar um problema", "Sair do canal de vendas", "Sair",
                "Descubra", "Look book", "Receitas da estação", "Marcas", "Serra Azul", "Sobre a loja", "Catálogo de verão", "Loja", "Cartão da loja", "Blog"),
            awaitMain { texts(list).takeIf { "Destaques da semana" in it } })

        // A menu item hands its redirect on: "Início" (type 9) reaches the home module.
        rows(list)[7].performClick()
        // The click's result is the next started intent, and here that intent targets HomeActivity
        // again.
        assertEquals(HomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // A restart within the app takes the light splash, which opens the home from what was kept.
        RedirectController.redirect(home, ModuleName.SPLASH_SCREEN)
        // Redirecting to the splash module from inside the app starts FastInitializedScreen rather
        // than the full InitializedScreen.
        val fast = launch<FastInitializedScreen>(shadowOf(home).nextStartedActivity)
        assertEquals(HomeActivity::class.java.name, shadowOf(fast).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutBackendTheSplashOffersRetryWhichReachesHomeOnceItIsUp() {
        acceptTerms()
        // With the backend down before the splash is built, its first requests fail and it stops
        // at the error placeholder without starting any screen.
        backend.stop()
        val splash = splash()
        val placeholder = splash.placeholder(R.id.splash_screen_error_placeholder)
        assertTrue("Tentar novamente" in texts(placeholder))
        assertNull(shadowOf(splash).nextStartedActivity)

        // The same instance comes back up, so the retry button's new requests succeed and the
        // splash goes on to the home.
        backend.start()
        placeholder.button.performClick()
        assertEquals(HomeActivity::class.java.name, splash.awaitStarted().component!!.className)
    }

    @Test
    fun aNewerRequiredVersionStopsAtTheUpdatePlaceholder() {
        acceptTerms()
        // The served required version is raised above the one the app accepts, so the splash
        // refuses to continue.
        backend.start.configuration.getAsJsonObject("applicationRequiredVersion").addProperty("Version", "1.0.1")
        val splash = splash()
        val placeholder = splash.placeholder(R.id.splash_screen_error_placeholder)
        assertEquals(
            listOf("Atualize o aplicativo", "Esta versão não é mais aceita. Instale a nova versão para continuar comprando.", "Atualizar"),
            texts(placeholder))
        assertNull(shadowOf(splash).nextStartedActivity)

        placeholder.button.performClick()
        // The update button opens a market: URI, which on Android goes to the app store listing.
        assertEquals("market", shadowOf(splash).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun termsNotYetAcceptedOpenPermissionWhereAcceptingReachesHome() {
        // No terms version is saved here, so the splash starts PermissionActivity first.
        val splash = splash()
        val permission = launch<PermissionActivity>(splash.awaitStarted())
        // The policy dialog is a fragment tagged "policy" and is added after the activity starts,
        // so its view is awaited.
        val dialog = awaitMain { permission.supportFragmentManager.findFragmentByTag("policy")?.view }

        // Cancel opens the terms screen, which loads the terms as HTML data into its WebView
        // rather than from a URL.
        dialog.findViewById<View>(R.id.policy_dialog_cancel_button).performClick()
        val terms = launch<AccessTermsActivity>(shadowOf(permission).nextStartedActivity)
        assertTrue("Termos de uso" in shadowOf(terms.findViewById<WebView>(R.id.wv_access_terms)).lastLoadDataWithBaseURL.data)

        // Accepting asks for the notification permission (API 33 and later); either answer goes on.
        dialog.findViewById<View>(R.id.policy_dialog_ok_button).performClick()
        val request = shadowOf(permission).lastRequestedPermission
        // A denial is passed back on purpose: the terms count as accepted whichever answer is
        // given.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(AccessTermsManager.requiresTerms())

        // The permission controller's own request is among the started intents: skip it
        val screen = { awaitMain { shadowOf(permission).nextStartedActivity?.takeIf { it.component != null } } }
        launch<InitializedScreen>(screen())
        // Because the terms are now saved, the splash launched from the permission screen goes
        // straight to the home.
        assertEquals(HomeActivity::class.java.name, screen().component!!.className)
    }

    @Test
    fun requiredLoginOpensLoginWhereOnlyTheRightPasswordGoesOn() {
        acceptTerms()
        backend.start.configuration.addProperty("requiredLogin", true)
        val splash = splash()
        // With login required the splash starts both the home and the login, and their order is
        // not fixed, so they are compared as a set.
        val started = listOf(splash.awaitStarted(), shadowOf(splash).nextStartedActivity).map { it.component!!.className }
        assertEquals(setOf(HomeActivity::class.java.name, LoginActivity::class.java.name), started.toSet())

        val login = launch<LoginActivity>(Intent(splash, LoginActivity::class.java))
        fun logIn(password: String) {
            login.findViewById<EditText>(R.id.login_email).setText("ana.souza@example.com")
            login.findViewById<EditText>(R.id.login_password).setText(password)
            login.findViewById<View>(R.id.login_button).performClick()
        }

        // The first password differs from the accepted one only in its letter case, so the backend
        // rejects it.
        logIn("segredo123")
        // The server's message, in the error dialog that follows the loading one.
        awaitMain { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && "E-mail ou senha incorretos." in texts(it.window!!.decorView) } }
        assertFalse(ClientUtils.isLogged())

        // With the accepted password the login finishes itself, and the client it stores holds the
        // first name that the backend returned.
        logIn("Segredo123")
        awaitMain { login.isFinishing.takeIf { it } }
        assertEquals("Ana", ClientUtils.get()!!.firstName)
        // The one-hour cookie counts on the wall clock: saved two hours ago, it is no longer valid.
        assertTrue(CookieUtils.isValidCookie())
        // save persists the changed copy, so the next isValidCookie reads the backdated second.
        ClientUtils.save(ClientUtils.get()!!.apply { currentSecond = System.currentTimeMillis() / 1000 - 7200 })
        assertFalse(CookieUtils.isValidCookie())
    }
}
