/*
 * Robolectric tests drive client registration against a fake backend that is started before each
 * test and stopped after it. The login screen starts registration, the registration form posts the
 * client, and the confirmation screen checks the PIN the backend recorded along with a new
 * password. At each step the test captures the started Intent with awaitStarted and launches the
 * next screen itself with launch. Results are handed back up the chain with resultTo in reverse
 * launch order. The assertions read the backend's recorded pins, clients and tokens, and read
 * ClientUtils for the logged-in client.
 */
package br.com.mibevel.account

import br.com.mibevel.Backend
import br.com.mibevel.R
import android.content.Intent
import android.view.View
import br.com.mibevel.account.Account.click
import br.com.mibevel.account.Account.error
import br.com.mibevel.account.Account.loginScreen
import br.com.mibevel.account.Account.resultTo
import br.com.mibevel.account.Account.type
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.ConfirmClientActivity
import br.com.mibevel.base.RegisterClientActivity
import br.com.mibevel.base.RegisterClientForeignActivity
import br.com.mibevel.base.widget.MibevelSpinner
import br.com.mibevel.launch
import br.com.mibevel.utils.base.ClientUtils
import org.junit.After
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    /**
     * Assigned in startBackend before each test; the tests read its recorded pins, clients, tokens
     * and store preference through it.
     */
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    @Test
    fun aNewClientRegistersFromTheLoginScreenAndConfirmsWithThePinEndingLoggedIn() {
        val login = loginScreen()
        login.click(R.id.login_register)
        // The Intent the register button started is kept, because resultTo later needs it to
        // return the registration screen's result to login.
        val registering = login.awaitStarted()
        val register = launch<RegisterClientActivity>(registering)
        register.type(R.id.name, "Carla")
        register.type(R.id.surname, "Dias")
        register.type(R.id.email, "carla.dias@example.com")
        register.type(R.id.phone, "11912345678")
        // The birthdate is typed as digits only, without separators.
        register.type(R.id.birthdate, "15031990")
        register.click(R.id.save_changes_button)

        val confirming = register.awaitStarted()
        val confirm = launch<ConfirmClientActivity>(confirming)
        // The PIN comes from the backend's pins map, keyed by e-mail, so the test types the code
        // issued for this registration; getValue fails the test if none was recorded.
        confirm.type(R.id.pin_code, backend.account.pins.getValue("carla.dias@example.com"))
        confirm.type(R.id.new_password, "NovaSenha1")
        confirm.type(R.id.confirm_new_password, "NovaSenha1")
        confirm.click(R.id.create_account_button)

        // Results travel back in reverse launch order, confirmation to registration and then
        // registration to login, each paired with the Intent that started it; only after both is
        // login expected to be finishing.
        confirm.resultTo(register, confirming)
        register.resultTo(login, registering)
        assertTrue(login.isFinishing)
        assertEquals("Carla", ClientUtils.get()!!.firstName)
        // The backend maps each issued token to an e-mail, so this checks that the stored client's
        // token belongs to the new account.
        assertEquals("carla.dias@example.com", backend.start.tokens[ClientUtils.get()!!.token])
    }

    @Test
    fun registrationRequiresNameSurnameAndEmailAndConfirmationHoldsThePasswordRulesAndThePin() {
        val login = loginScreen()
        login.click(R.id.login_register)
        val register = launch<RegisterClientActivity>(login.awaitStarted())
        // Saving the empty form must flag the three required fields, each with its own message.
        register.click(R.id.save_changes_button)
        assertEquals(listOf("Informe o nome", "Informe o sobrenome", "Informe o e-mail"),
            listOf(R.id.name, R.id.surname, R.id.email).map { register.error(it) })
        // nextStartedActivity is null only when the failed save started no screen.
        assertNull(shadowOf(register).nextStartedActivity)

        // The server sent a PIN to the new client; the confirmation checks it and the password.
        backend.account.pins["ana.nova@example.com"] = "123456"
        // Confirmation is launched directly with a client JSON that holds only the e-mail,
        // skipping the form; the PIN for that e-mail is seeded just above.
        val confirm = launch<ConfirmClientActivity>(Intent(register, ConfirmClientActivity::class.java)
            .putExtra(ConfirmClientActivity.KEY_CLIENT, """{"Email": "ana.nova@example.com"}"""))
        backend.start.clients += JsonParser.parseString("""{"Email": "ana.nova@example.com", "FirstName": "Ana"}""").asJsonObject
        val button = confirm.findViewById<View>(R.id.create_account_button)
        // Each candidate breaks one rule: too short, no upper case, no lower case, or no digit.
        // Both fields get the same text, so only the rules, not a mismatch, can keep the button
        // disabled.
        for (weak in listOf("Curta1A", "semmaiuscula1", "SEMMINUSCULA1", "SemNumeros")) {
            confirm.type(R.id.new_password, weak)
            confirm.type(R.id.confirm_new_password, weak)
            // The weak password is the assertion message, so a failure names the password that
            // enabled the button.
            assertFalse(weak, button.isEnabled)
        }
        confirm.type(R.id.new_password, "NovaSenha1")
        // Valid but mismatched confirmation keeps the button disabled; matching it on the next
        // line enables it.
        confirm.type(R.id.confirm_new_password, "NovaSenha2")
        assertFalse(button.isEnabled)
        confirm.type(R.id.confirm_new_password, "NovaSenha1")
        assertTrue(button.isEnabled)

        // A PIN other than the seeded 123456 must be rejected with a toast, leaving the screen
        // open and no client logged in.
        confirm.type(R.id.pin_code, "654321")
        button.performClick()
        // awaitMain keeps running the main looper until a toast text appears.
        assertEquals("Código inválido.", awaitMain { ShadowToast.getTextOfLatestToast() })
        assertFalse(confirm.isFinishing)
        assertFalse(ClientUtils.isLogged())
    }

    @Test
    fun inEcuadorTheRegistrationAsksForTheDocumentType() {
        // Setting the store's country code to ECU before login makes registration open
        // RegisterClientForeignActivity, which has document fields.
        backend.start.storePreference.getAsJsonObject("StorePreferenceData").addProperty("CountryCode", "ECU")
        val login = loginScreen()
        login.click(R.id.login_register)
        val register = launch<RegisterClientForeignActivity>(login.awaitStarted())
        register.type(R.id.name, "Diego")
        register.type(R.id.surname, "Mora")
        register.type(R.id.email, "diego.mora@example.com")
        register.type(R.id.phone, "0991234567")
        register.type(R.id.birthdate, "20051988")
        register.type(R.id.document_number, "1712345678")
        register.click(R.id.save_changes_button)
        // With every other field filled, only the missing document type blocks saving.
        assertEquals("Selecione o tipo de documento", register.error(R.id.client_document))

        register.findViewById<MibevelSpinner>(R.id.client_document).setText("Cédula")
        register.click(R.id.save_changes_button)
        // Once a type is chosen, saving starts the confirmation screen, matched here by class
        // name.
        assertEquals(ConfirmClientActivity::class.java.name, register.awaitStarted().component!!.className)
        val client = backend.account.client("diego.mora@example.com")!!
        // The label Cédula is sent as the document type cedulaECU, with the number exactly as
        // typed.
        assertEquals(listOf("cedulaECU", "1712345678"), listOf(client["DocumentType"].asString, client["Document"].asString))
    }
}
