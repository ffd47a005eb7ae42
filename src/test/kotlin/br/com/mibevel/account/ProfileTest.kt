/*
 * Tests the profile item on the home menu. Logged out, it shows a LoginDemandDialog; the dialog's
 * button starts LoginActivity for a result; after "Sair" the item shows a new dialog. Logged in,
 * it opens the editor. The store's country code picks EditClientActivity or
 * EditClientForeignActivity. Saves are checked in three places: ClientUtils, the backend's client
 * record, and the client copied into the cart.
 */
package br.com.mibevel.account

import android.view.View
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.account.Account.click
import br.com.mibevel.account.Account.error
import br.com.mibevel.account.Account.logIn
import br.com.mibevel.account.Account.loginScreen
import br.com.mibevel.account.Account.menuItem
import br.com.mibevel.account.Account.type
import br.com.mibevel.awaitMain
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.LoginDemandDialog
import br.com.mibevel.base.widget.MibevelSpinner
import br.com.mibevel.client.presentation.edit.EditClientActivity
import br.com.mibevel.client.presentation.edit.EditClientForeignActivity
import br.com.mibevel.launch
import br.com.mibevel.openHome
import br.com.mibevel.texts
import br.com.mibevel.utils.base.ClientUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    @Test
    fun loggedOutTheProfileItemAsksToLogInAndTheDialogOpensTheLoginRedirect() {
        val home = openHome()
        home.menuItem("Meu perfil").performClick()
        val dialog = ShadowDialog.getLatestDialog() as LoginDemandDialog
        // texts lists the dialog's visible, non-blank texts in layout order, so this checks both
        // the wording and its order.
        assertEquals(listOf("Entre na sua conta", "Para continuar, entre com seu e-mail e senha.", "Entrar"), texts(dialog.window!!.decorView))

        dialog.findViewById<View>(R.id.mibevel_place_holder_button)!!.performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, started.intent.component!!.className)
        // The request code the login is started with is checked as a fixed value.
        assertEquals(4326, started.requestCode)
        // Tapping the button also closes the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sairLogsTheClientOffAndTheProfileItemAsksToLogInAgain() {
        val home = openHome()
        loginScreen(home).logIn("ana.souza@example.com", "Segredo123")
        // The latest dialog from before "Sair" is kept so the one shown afterwards can be told
        // apart by identity.
        val asked = ShadowDialog.getLatestDialog()
        home.menuItem("Sair").performClick()
        assertFalse(ClientUtils.isLogged())

        home.menuItem("Meu perfil").performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // !== asked proves a new dialog was shown, not the earlier one found again.
        assertTrue(dialog is LoginDemandDialog && dialog !== asked && dialog.isShowing)
        // Logged out, the tap shows only the dialog and starts no screen.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun theClientEditsTheProfileFromTheHomeMenuAndIsSavedAndAttachedToTheCart() {
        val home = openHome()
        loginScreen(home).logIn("ana.souza@example.com", "Segredo123")
        home.menuItem("Meu perfil").performClick()
        val edit = launch<EditClientActivity>(shadowOf(home).nextStartedActivity)
        // The editor fills its fields from the backend, so editing waits until the name reads
        // "Ana".
        awaitMain { edit.findViewById<android.widget.EditText>(R.id.name).text.toString().takeIf { it == "Ana" } }

        edit.type(R.id.name, "")
        edit.click(R.id.save_changes_button)
        // An empty name is refused on the screen, with no request.
        assertEquals("Informe o nome", edit.error(R.id.name))

        edit.type(R.id.name, "Ana Maria")
        edit.type(R.id.birthdate, "10051985")
        edit.click(R.id.save_changes_button)
        awaitMain { edit.isFinishing.takeIf { it } }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(edit).resultCode)
        // The birthdate typed as "10051985" is kept as "1985-05-10"; take(10) drops anything after
        // the date.
        assertEquals(listOf("Ana Maria", "1985-05-10"), ClientUtils.get()!!.let { listOf(it.firstName, it.birthDate?.take(10)) })
        assertEquals("Ana Maria", backend.account.client("ana.souza@example.com")!!["FirstName"].asString)
        // single() asserts one cart exists, and the saved name must also reach that cart's Client.
        assertEquals("Ana Maria", backend.cart.carts.values.single().getAsJsonObject("Client")["FirstName"].asString)

    }

    @Test
    fun inEcuadorTheProfileScreenAsksForTheDocumentType() {
        // This is set on the backend before the home opens, so the profile item opens
        // EditClientForeignActivity.
        backend.start.storePreference.getAsJsonObject("StorePreferenceData").addProperty("CountryCode", "ECU")
        val home = openHome()
        loginScreen(home).logIn("ana.souza@example.com", "Segredo123")
        home.menuItem("Meu perfil").performClick()
        val edit = launch<EditClientForeignActivity>(shadowOf(home).nextStartedActivity)
        // The wait uses the e-mail field because the foreign screen's fill is checked on it, not
        // on the name.
        awaitMain { edit.findViewById<android.widget.EditText>(R.id.email).text.toString().takeIf { it.isNotEmpty() } }
        // The spinner's text is set directly, without opening its choices.
        edit.findViewById<MibevelSpinner>(R.id.client_document).setText("Pasaporte")
        edit.type(R.id.document_number, "AB1234567")
        edit.type(R.id.birthdate, "10051985")
        edit.click(R.id.save_changes_button)
        awaitMain { edit.isFinishing.takeIf { it } }
        val client = backend.account.client("ana.souza@example.com")!!
        // The document type is stored as the text typed into the spinner, next to the document
        // number.
        assertEquals(listOf("Pasaporte", "AB1234567"), listOf(client["DocumentType"].asString, client["Document"].asString))
    }
}
