/*
 * Tests the unblock flow for a client the backend keeps blocked. Logging in as that client starts
 * BlockedClientActivity from the login screen instead of closing it. The PIN is read from the
 * backend's state. A wrong code is built to differ from it, and the right code finishes the
 * screen. Its result goes to the login through resultTo, after which the login finishes with the
 * client saved in ClientUtils.
 */
package br.com.mibevel.account

import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.account.Account.click
import br.com.mibevel.account.Account.dialogText
import br.com.mibevel.account.Account.error
import br.com.mibevel.account.Account.loginScreen
import br.com.mibevel.account.Account.resultTo
import br.com.mibevel.account.Account.type
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.client.presentation.block.BlockedClientActivity
import br.com.mibevel.launch
import br.com.mibevel.utils.base.ClientUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BlockedTest {

    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() = Backend.stop()

    @Test
    fun aBlockedClientUnblocksWithThePinSentToItAndEndsLoggedIn() {
        val login = loginScreen()
        login.type(R.id.login_email, "bruno.lima@example.com")
        login.type(R.id.login_password, "Bloqueado1")
        login.click(R.id.login_button)
        val unblocking = login.awaitStarted()
        val blocked = launch<BlockedClientActivity>(unblocking)
        // The PIN may not exist yet when the screen opens, so the test polls until the backend
        // holds one for that e-mail.
        val pin = awaitMain { backend.account.pins["bruno.lima@example.com"] }

        blocked.click(R.id.btn_blocked_user_unlock)
        // An empty code is refused on the screen itself, before any request.
        assertEquals("Informe o código", blocked.error(R.id.txt_blocked_user_code))
        // This picks a code sure to be wrong: "000000", or "111111" if the PIN itself is "000000".
        blocked.type(R.id.txt_blocked_user_code, if (pin == "000000") "111111" else "000000")
        blocked.click(R.id.btn_blocked_user_unlock)
        assertEquals("Código inválido.", dialogText())
        ShadowDialog.getLatestDialog().dismiss()
        assertFalse(blocked.isFinishing)

        blocked.type(R.id.txt_blocked_user_code, pin)
        blocked.click(R.id.btn_blocked_user_unlock)
        blocked.resultTo(login, unblocking)
        awaitMain { login.isFinishing.takeIf { it } }
        assertEquals("Bruno", ClientUtils.get()!!.firstName)
        // Unblocking removes the "Blocked" key from the client the backend stores.
        assertNull(backend.account.client("bruno.lima@example.com")!!["Blocked"])
    }
}
