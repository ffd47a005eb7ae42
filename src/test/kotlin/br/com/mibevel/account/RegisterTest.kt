package br.com.mibevel.account

import br.com.mibevel.Backend
import br.com.mibevel.R
import br.com.mibevel.account.Account.click
import br.com.mibevel.account.Account.loginScreen
import br.com.mibevel.account.Account.resultTo
import br.com.mibevel.account.Account.type
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.ConfirmClientActivity
import br.com.mibevel.base.RegisterClientActivity
import br.com.mibevel.launch
import br.com.mibevel.utils.base.ClientUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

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
        val registering = login.awaitStarted()
        val register = launch<RegisterClientActivity>(registering)
        register.type(R.id.name, "Carla")
        register.type(R.id.surname, "Dias")
        register.type(R.id.email, "carla.dias@example.com")
        register.type(R.id.phone, "11912345678")
        register.type(R.id.birthdate, "15031990")
        register.click(R.id.save_changes_button)

        val confirming = register.awaitStarted()
        val confirm = launch<ConfirmClientActivity>(confirming)
        confirm.type(R.id.pin_code, backend.account.pins.getValue("carla.dias@example.com"))
        confirm.type(R.id.new_password, "NovaSenha1")
        confirm.type(R.id.confirm_new_password, "NovaSenha1")
        confirm.click(R.id.create_account_button)

        confirm.resultTo(register, confirming)
        register.resultTo(login, registering)
        assertTrue(login.isFinishing)
        assertEquals("Carla", ClientUtils.get()!!.firstName)
        assertEquals("carla.dias@example.com", backend.start.tokens[ClientUtils.get()!!.token])
    }
}
