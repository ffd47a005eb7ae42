/*
 * Tests the three password paths against a fresh backend. The first is PIN recovery from the
 * login, which ends logged in. The second is the reset mode the home's "Alterar senha" opens;
 * there the new password takes effect for the next login. The third is the reset link sent by
 * ClientResetPasswordActivity. PINs are read from backend.account.pins under the client's e-mail,
 * and passwords and sent links are checked in the backend's state. Each wrong-input case checks
 * both the message shown and that nothing changed in the backend.
 */
package br.com.mibevel.account

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.account.Account.click
import br.com.mibevel.account.Account.dialogText
import br.com.mibevel.account.Account.error
import br.com.mibevel.account.Account.logIn
import br.com.mibevel.account.Account.loginScreen
import br.com.mibevel.account.Account.menuItem
import br.com.mibevel.account.Account.resultTo
import br.com.mibevel.account.Account.type
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.RecoveryPasswordActivity
import br.com.mibevel.base.client.presentation.password.ClientResetPasswordActivity
import br.com.mibevel.launch
import br.com.mibevel.openHome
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    /**
     * This fills both password fields with the same value, so only the PIN or the e-mail can make
     * the change fail.
     */
    private fun RecoveryPasswordActivity.newPassword(pin: String, password: String) {
        type(R.id.pin_code, pin)
        type(R.id.new_password, password)
        type(R.id.confirm_new_password, password)
        click(R.id.change_password_button)
    }

    @Test
    fun theClientRecoversThePasswordWithAPinFromTheLoginScreenEndingLoggedIn() {
        val login = loginScreen()
        login.click(R.id.login_recover_password)
        val recovering = login.awaitStarted()
        val recovery = launch<RecoveryPasswordActivity>(recovering)
        recovery.type(R.id.email_for_recovery, "ana.souza@example.com")
        recovery.click(R.id.recover_password_button)
        // The toast shows the backend has answered, so the PIN below can be read with getValue
        // without waiting.
        assertEquals("Enviamos um código para o seu e-mail.", awaitMain { ShadowToast.getTextOfLatestToast() })

        recovery.newPassword(backend.account.pins.getValue("ana.souza@example.com"), "OutraSenha9")
        // Handing the result to the login closes the login with Ana logged in.
        recovery.resultTo(login, recovering)
        assertTrue(login.isFinishing)
        assertEquals("Ana", ClientUtils.get()!!.firstName)
        assertEquals("OutraSenha9", backend.account.client("ana.souza@example.com")!!["Password"].asString)
    }

    @Test
    fun alterarSenhaOpensTheResetModeAndALaterLoginTakesTheNewPassword() {
        val home = openHome()
        loginScreen(home).logIn("ana.souza@example.com", "Segredo123")
        home.menuItem("Alterar senha").performClick()
        val reset = launch<RecoveryPasswordActivity>(shadowOf(home).nextStartedActivity)
        // The title is what shows the screen opened in reset mode rather than recovery.
        assertEquals(reset.getString(R.string.label_reset_my_password), reset.title)
        reset.type(R.id.email_for_recovery, "ana.souza@example.com")
        reset.click(R.id.recover_password_button)
        // No toast is awaited here, so the PIN is polled until the backend holds it.
        reset.newPassword(awaitMain { backend.account.pins["ana.souza@example.com"] }, "NovaSenha42")
        awaitMain { reset.isFinishing.takeIf { it } }

        home.menuItem("Sair").performClick()
        // Logging in again with the new password shows the backend kept the change.
        loginScreen(home).logIn("ana.souza@example.com", "NovaSenha42")
        assertEquals("Ana", ClientUtils.get()!!.firstName)
    }

    @Test
    fun recoveryNeedsTheEmailOfAClientAndThePinSentToIt() {
        // This is built straight from an Intent, not from the login's button, because no result is
        // handed back in this test.
        val recovery = launch<RecoveryPasswordActivity>(android.content.Intent(loginScreen(), RecoveryPasswordActivity::class.java))
        recovery.type(R.id.new_password, "fraca")
        recovery.type(R.id.confirm_new_password, "fraca")
        recovery.findViewById<TextView>(R.id.pin_code).onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The keyboard's done action on the PIN field does not check the e-mail; only the change
        // button does.
        assertNull(recovery.error(R.id.email_for_recovery))
        recovery.newPassword("123456", "OutraSenha9")
        assertEquals("Informe o e-mail", recovery.error(R.id.email_for_recovery))

        recovery.type(R.id.email_for_recovery, "ninguem@example.com")
        recovery.click(R.id.recover_password_button)
        assertEquals("E-mail não cadastrado.", dialogText())

        recovery.type(R.id.email_for_recovery, "ana.souza@example.com")
        recovery.click(R.id.recover_password_button)
        val pin = awaitMain { backend.account.pins["ana.souza@example.com"] }
        // This picks a code sure to be wrong: "000000", or "111111" if the real PIN is "000000".
        recovery.newPassword(if (pin == "000000") "111111" else "000000", "OutraSenha9")
        assertEquals("Código inválido.", dialogText())
        assertFalse(recovery.isFinishing)
        // After the wrong PIN, the stored password is still the original one.
        assertEquals("Segredo123", backend.account.client("ana.souza@example.com")!!["Password"].asString)
    }

    @Test
    fun theResetLinkGoesOnlyToTheEmailOfAClient() {
        val login = loginScreen()
        login.click(R.id.login_reset_password)
        val reset = launch<ClientResetPasswordActivity>(login.awaitStarted())
        reset.type(R.id.email, "ana.souza")
        reset.click(R.id.send_pass_button)
        // An address without a domain is refused on the screen, before any request.
        assertEquals("E-mail inválido", reset.error(R.id.email))

        reset.type(R.id.email, "ninguem@example.com")
        reset.click(R.id.send_pass_button)
        assertEquals("E-mail não cadastrado.", dialogText())
        ShadowDialog.getLatestDialog().dismiss()

        reset.type(R.id.email, "ana.souza@example.com")
        reset.click(R.id.send_pass_button)
        assertEquals("Enviamos para o seu e-mail um link para criar uma nova senha.", dialogText())
        // resetMails records only the known client, so the unknown e-mail sent earlier got no
        // link.
        assertEquals(listOf("ana.souza@example.com"), backend.account.resetMails)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mibevel_dialog_ok)!!.performClick()
        awaitMain { reset.isFinishing.takeIf { it } }
    }
}
