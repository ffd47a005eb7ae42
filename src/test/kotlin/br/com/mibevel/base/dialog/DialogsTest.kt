/*
 * Robolectric tests cover the app's dialogs: the store survey at start and its display modes, the
 * upgrade offer, the bug report from the home menu, and the gift card and retail-store-only
 * dialogs that take texts from the store's configuration. A fake backend is started before each
 * test. configure copies one of the backend's bundled start dialogs into the configuration the app
 * loads. StoreConfig.updateConfig pushes configuration straight into the app when a test needs no
 * backend round trip. shown picks the dialog on screen, and the backend's recorded survey answers
 * and bug reports reveal what the app posted.
 */
package br.com.mibevel.base.dialog

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.base.widget.SplashScreenView
import br.com.mibevel.launch
import br.com.mibevel.openHome
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.rows
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.formatter.DateFormatter
import com.google.gson.Gson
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
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    /** The store configures one of its start dialogs (data/dialogs.json). */
    private fun configure(key: String) = backend.start.configuration.add(key, backend.environment.startDialogs[key])

    /**
     * Takes the last still-showing dialog of type T, skipping earlier ones that have closed; null
     * if none of that type is showing.
     */
    private inline fun <reified T : Dialog> shown(): T? = ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing }

    /**
     * Throws if the dialog has no view with this id, so a missing button fails the test at once.
     */
    private fun Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()

    @Test
    fun theStoresSurveyOpensAtStartAndItsAnswerIsPosted() {
        configure("surveyModule")
        // Records 1.0.0 as the saved access terms version before the splash starts.
        AccessTermsManager.saveAccessTermsSavedVersion("1.0.0")
        // setup takes the splash through create, start and resume, so it runs its start sequence
        // before the checks.
        val splash = Robolectric.buildActivity(InitializedScreen::class.java).setup().get()
        // The splash's loading view keeps its shimmer blocks and clears the views tagged noShimmer.
        val loading = splash.findViewById<SplashScreenView>(R.id.splash_loading_container)
        val name = loading.findViewWithTag<TextView>("noShimmer")
        assertEquals("Mibevel", name.text.toString())
        assertNull(name.background)

        // The survey is expected only after home is launched from the Intent the splash started.
        launch<HomeActivity>(splash.awaitStarted())
        val survey = shown<SurveyDialog>()!!
        assertEquals(listOf("Novidade no app", "Você gostou da nova entrega expressa?", "Não gostei", "Gostei"), texts(survey.window!!.decorView))

        // The OK button posts the positive answer, Gostei.
        survey.click(R.id.mibevel_dialog_ok)
        val answer = awaitMain { backend.environment.surveyAnswers.firstOrNull() }
        // The posted answer also carries app version 1.0.0 and device id device-1.
        assertEquals(listOf("Gostei", "1.0.0", "device-1"), listOf("Answer", "AppVersion", "DeviceId").map { answer[it].asString })
        // awaitMain waits for a non-null value, so takeIf turns false into null until the dialog
        // has closed.
        awaitMain { (!survey.isShowing).takeIf { it } }
    }

    @Test
    fun theSurveyShowsOnceOrEachSessionOrAfterItsIntervalInHours() {
        val activity = Robolectric.buildActivity(MibevelBaseActivity::class.java).setup().get()
        val preferences = MibevelConfig.getInstance().getSharedPreferences(activity)
        // Rewrites the survey configuration with the given display mode and id, then reports
        // whether openStartDialog showed a new dialog by comparing the count of shown dialogs
        // before and after.
        fun opens(mode: Int, id: String = "a"): Boolean {
            StoreConfig.updateConfig(Gson().fromJson("""{"Configuration":{"surveyModule":{"Id":"$id","DisplayMode":$mode,"Interval":2,
                |"Question":"?","Answers":{"ValuePositive":"Sim","ValueNegative":"Não"},"Visible":{"Android":true}}}}""".trimMargin(), StorePreference::class.java))
            val before = ShadowDialog.getShownDialogs().size
            SurveyDialog.openStartDialog(activity)
            return ShadowDialog.getShownDialogs().size > before
        }

        // Mode 0 shows once per survey id: a second open with id a is refused, while the new id b
        // shows again.
        assertEquals(listOf(true, false, true), listOf(opens(0), opens(0), opens(0, "b")))

        // Mode 1 shows on both consecutive opens.
        assertEquals(listOf(true, true), listOf(opens(1), opens(1)))

        // Clearing the preferences removes any record of an earlier show before mode 2 is tried.
        preferences.edit().clear().commit()
        // Mode 2 shows once, then refuses until its two-hour Interval has passed.
        assertEquals(listOf(true, false), listOf(opens(2), opens(2)))
        // An hour and 59 minutes after the first show, the two-hour interval has not passed; three
        // hours after, it has.
        val shown = DateFormatter.parse(preferences.getString("LastTimeSearch", null))!!
        // Moves the stored last-shown time 119 minutes back, one minute short of the 120-minute
        // interval, so the survey is still refused.
        preferences.edit().putString("LastTimeSearch", DateFormatter.format(Date(shown.time - 119 * 60_000), true)).commit()
        assertEquals(false, opens(2))
        // Three hours back passes the interval: the survey shows once, and the open right after is
        // refused again.
        preferences.edit().putString("LastTimeSearch", DateFormatter.format(Date(shown.time - 3 * 3_600_000), true)).commit()
        assertEquals(listOf(true, false), listOf(opens(2), opens(2)))
    }

    @Test
    fun aNewerVersionIsOfferedAtStartAndOpensTheStorePageAnEqualOneIsNot() {
        // isStartedUp is reset through reflection as a static field, so the upgrade check at start
        // runs again in this test.
        AppUpgradeDialog::class.java.getDeclaredField("isStartedUp").apply { isAccessible = true }.setBoolean(null, false)
        configure("applicationLatestVersion")
        val home = openHome()
        val upgrade = shown<AppUpgradeDialog>()!!
        assertEquals(listOf("Versão 1.1.0 disponível", "Agora você acompanha a entrega do seu pedido pelo app.", "Cancelar", "Atualizar"),
            texts(upgrade.window!!.decorView))
        upgrade.click(R.id.mibevel_dialog_ok)
        // Update opens the store listing for the app's package through a market URI.
        assertEquals("market://details?id=br.com.mibevel", shadowOf(home).nextStartedActivity.dataString)

        // Lowering the latest version to 1.0.0 and reloading the configuration makes
        // createIfHasUpdate return null for an equal version.
        backend.start.configuration.getAsJsonObject("applicationLatestVersion").addProperty("Version", "1.0.0")
        StoreConfig.updateConfig(Gson().fromJson(backend.start.storePreference, StorePreference::class.java))
        assertNull(AppUpgradeDialog.createIfHasUpdate(home))
    }

    @Test
    fun aBugReportFromTheMenuIsSentWithTheDeviceAndCart() {
        val home = openHome()
        awaitMain { rows(home.findViewById<RecyclerView>(R.id.home_list)).firstOrNull { texts(it) == listOf("Relatar um problema") } }.performClick()
        val report = shown<ReportBugDialog>()!!
        val email = report.findViewById<EditText>(R.id.report_bug_email)!!
        val text = report.findViewById<EditText>(R.id.report_bug_text)!!

        // Sending with both fields empty sets an error on each and sends nothing.
        report.click(R.id.mibevel_dialog_ok)
        assertEquals(listOf("Informe o e-mail", "Descreva o problema encontrado"), listOf(email.error.toString(), text.error.toString()))
        email.setText("ana.souza")
        text.setText("O carrinho não abre.")
        report.click(R.id.mibevel_dialog_ok)
        // ana.souza is rejected as an invalid e-mail, and still no report reaches the backend.
        assertEquals("E-mail inválido", email.error.toString())
        assertTrue(backend.environment.bugReports.isEmpty())

        email.setText("ana.souza@example.com")
        report.click(R.id.mibevel_dialog_ok)
        // Only with a valid e-mail does the report reach the backend.
        val sent = awaitMain { backend.environment.bugReports.firstOrNull() }
        assertEquals(listOf("ana.souza@example.com", "Problema relatado no aplicativo", "Mibevel 1.0.0"), listOf("Email", "Subject", "Store").map { sent[it].asString })
        val message = sent["Message"].asString
        // The message is built as labelled lines; for the cart id only its label is checked.
        listOf("**Email: ** ana.souza@example.com", "**Device Id: ** device-1", "**CartId: ** ", "**Descrição: ** \nO carrinho não abre.").forEach {
            assertTrue(it, it in message)
        }
        awaitMain { report.takeIf { !it.isShowing } }
        // After sending, the report closes and a thank-you dialog becomes the latest dialog.
        assertTrue("Recebemos seu relato. Obrigado por nos ajudar a melhorar!" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun giftCardAndRetailStoreOnlyDialogsTakeTheStoresTexts() {
        val activity = Robolectric.buildActivity(MibevelBaseActivity::class.java).setup().get()
        // The configuration gives a gift card name and a retail-only title but no retail-only
        // description.
        StoreConfig.updateConfig(Gson().fromJson("""{"Configuration":{"giftCardName":"Vale Mibevel","changeRetailStoreOnlyDialogTitle":"Só na loja"}}""", StorePreference::class.java))

        val gift = GiftCardDescriptionDialog(activity).apply { show() }
        // The configured gift card name is placed into both the title and the description.
        assertEquals("O que é o Vale Mibevel?", gift.giftCardTitleText!!.text.toString())
        assertTrue(gift.giftCardDescriptionText!!.text.startsWith("O Vale Mibevel é um crédito"))
        gift.click(R.id.gift_card_description_ok)
        assertFalse(gift.isShowing)

        // A configured text replaces the bundled one; the missing description falls back to it.
        ProductRetailStoreOnlyDialog.showRetailStoreOnlyAlert(activity)
        assertEquals(listOf("Só na loja", "Este produto é vendido apenas nas nossas lojas físicas.", "OK"),
            texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }
}
