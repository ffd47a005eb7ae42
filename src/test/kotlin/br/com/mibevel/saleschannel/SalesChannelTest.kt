/*
 * Checks sales channels from the splash on: choosing a channel at first open, and leaving it from
 * the home. The Before method starts the backend and saves an accepted terms version so the splash
 * goes on to the home. The After method clears the channel so the next test starts without one,
 * then stops the backend. chooser returns the last still-showing selection dialog among all the
 * dialogs shown.
 */
package br.com.mibevel.saleschannel

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.launch
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.rows
import br.com.mibevel.saleschannel.controller.SalesChannelController
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper
import br.com.mibevel.saleschannel.utils.presentation.exit.ConfirmExitSalesChannelDialog
import br.com.mibevel.service.Service
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.dialog.MibevelSelectionDialog
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SalesChannelTest {

    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
        AccessTermsManager.saveAccessTermsSavedVersion("1.0.0")
    }

    @After
    fun stopBackend() {
        SalesChannelHelper.clearSalesChannel()
        Backend.stop()
    }

    private fun InitializedScreen.home(): HomeActivity = launch(awaitStarted())

    private fun splash(): InitializedScreen = Robolectric.buildActivity(InitializedScreen::class.java).setup().get()

    private fun chooser() = ShadowDialog.getShownDialogs().filterIsInstance<MibevelSelectionDialog>().lastOrNull { it.isShowing }

    @Test
    fun aChannelChosenAtFirstOpenMovesTheAppToItsHostAndHeader() {
        val home = splash().home()
        // The chooser is already showing on the home reached from the splash.
        val chooser = chooser()!!
        assertEquals(listOf("Onde você quer comprar?", "Loja Centro", "Loja Jardim América", "Cancelar", "Selecionar"), texts(chooser.window!!.decorView))

        chooser.findViewById<RadioButton>(101)!!.performClick()
        chooser.findViewById<View>(R.id.mibevel_selection_positive_button)!!.performClick()
        assertEquals(backend.baseUrl.replace("127.0.0.1", "localhost"), MibevelServiceConfig.url)
        // The chosen channel's id is kept in Service.header under mibevel-saleschannel.
        assertEquals("3", Service.header["mibevel-saleschannel"])
        assertEquals("Loja Jardim América", SalesChannelHelper.getSalesChannel()!!.name)

        // The app starts again, now from the channel's host, and offers no choice any more.
        val restart = launch<InitializedScreen>(shadowOf(home).nextStartedActivity)
        restart.home()
        // takeIf drops the dialog found before the restart, so null means no new chooser appeared.
        assertNull(chooser().takeIf { it !== chooser })
    }

    @Test
    fun leavingTheChannelAsksFirstThenRestoresTheDefaultHostAndHeader() {
        val home = splash().home()
        // The first configured channel has its host placeholder filled before it is stored.
        SalesChannelHelper.setSalesChannel(backend.start.configuration.getAsJsonArray("salesChannels")[0].let {
            Gson().fromJson(it.toString().replace("{host}", "loja-centro.mibevel.example"), SalesChannel::class.java)
        })
        // With a channel set, the home shows a row for leaving it; the row is awaited until the
        // list has it.
        awaitMain { rows(home.findViewById<RecyclerView>(R.id.home_list)).firstOrNull { texts(it) == listOf("Sair do canal de vendas") } }.performClick()
        val confirm = ShadowDialog.getLatestDialog() as ConfirmExitSalesChannelDialog
        // Until the exit is confirmed, the channel's host stays as the service URL.
        assertEquals("http://loja-centro.mibevel.example", MibevelServiceConfig.url)

        confirm.findViewById<View>(R.id.mibevel_dialog_ok)!!.performClick()
        // Confirming restores the URL from the MIBEVEL_API string resource, drops the header and
        // starts the splash again.
        assertEquals(home.getString(R.string.MIBEVEL_API), MibevelServiceConfig.url)
        assertNull(Service.header["mibevel-saleschannel"])
        assertFalse(SalesChannelController.hasSalesChannel())
        assertEquals(InitializedScreen::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Without a channel there is nothing to leave.
        assertFalse(RedirectEvaluator.evaluate(home, Redirect(26)))
    }
}
