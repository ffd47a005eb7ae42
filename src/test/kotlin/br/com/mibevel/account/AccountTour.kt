/*
 * Drives one user through the account screens against a running backend, printing and saving each
 * screen through Screens.show. Each tap only makes Robolectric record the Intent the tapping
 * Activity started. The tour reads that Intent with nextStartedActivity or awaitStarted and builds
 * the screen itself with launch. Results travel back the other way through resultTo: from the PIN
 * screen to the register screen, then from the register screen to the login screen. The steps must
 * run in this order. The profile item opens the editor only once the login has closed, and only
 * after "Sair" does the item show the login dialog again.
 */
package br.com.mibevel.account

import android.widget.EditText
import br.com.mibevel.R
import br.com.mibevel.Screens
import br.com.mibevel.account.Account.click
import br.com.mibevel.account.Account.menuItem
import br.com.mibevel.account.Account.resultTo
import br.com.mibevel.account.Account.type
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.LoginDemandDialog
import br.com.mibevel.base.RecoveryPasswordActivity
import br.com.mibevel.client.presentation.address.ClientAddressActivity
import br.com.mibevel.client.presentation.edit.EditClientActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.launch
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start command's leg through the account, from the home: the profile asks to log in, a new
 * client registers and confirms with the PIN, then opens the profile and a new address, asks to change
 * the password and logs off.
 */
object AccountTour {

    /**
     * home must be logged out when this runs, or the cast on the next line fails with a
     * ClassCastException; a fresh openHome() gives such a home.
     */
    fun visit(home: HomeActivity, backend: BackendServer) {
        home.menuItem("Meu perfil").performClick()
        val dialog = ShadowDialog.getLatestDialog() as LoginDemandDialog
        Screens.show("LoginDemandDialog", dialog.window!!.decorView)
        // The placeholder's button starts the login from the home, so the Intent is read from the
        // home's shadow and not from the dialog.
        dialog.findViewById<MibevelPlaceHolder>(R.id.dialog_demand_login_alert_placeHolder)!!.button.performClick()
        val login = launch<LoginActivity>(shadowOf(home).nextStartedActivity)
        Screens.show(login)

        login.click(R.id.login_register)
        // The Intent is kept as registering because resultTo later needs it to return the register
        // screen's result to the login screen.
        val registering = login.awaitStarted()
        // Only the Intent names the register and PIN screens, so they are built as plain Activity.
        val register = launch<android.app.Activity>(registering)
        // The birthdate is typed as digits only, day, month, year: "15031990".
        listOf(R.id.name to "Carla", R.id.surname to "Dias", R.id.email to "carla.dias@example.com",
            R.id.phone to "11912345678", R.id.birthdate to "15031990").forEach { (id, text) -> register.type(id, text) }
        Screens.show(register)
        register.click(R.id.save_changes_button)
        val confirming = register.awaitStarted()
        val confirm = launch<android.app.Activity>(confirming)
        // The PIN is read from the backend's own state. getValue throws if no PIN was issued for
        // that e-mail.
        confirm.type(R.id.pin_code, backend.account.pins.getValue("carla.dias@example.com"))
        confirm.type(R.id.new_password, "NovaSenha1")
        confirm.type(R.id.confirm_new_password, "NovaSenha1")
        Screens.show(confirm)
        confirm.click(R.id.create_account_button)
        // Order matters: the PIN screen's result must reach the register screen before the
        // register screen can finish and hand its own result to the login. Each resultTo first
        // waits until its screen is finishing.
        confirm.resultTo(register, confirming)
        register.resultTo(login, registering)

        // With a client now logged in, the same item starts EditClientActivity at once instead of
        // showing the dialog.
        home.menuItem("Meu perfil").performClick()
        val edit = launch<EditClientActivity>(shadowOf(home).nextStartedActivity)
        // The editor's fields are filled from the backend later, so the screenshot waits until the
        // name is non-empty.
        awaitMain { edit.findViewById<EditText>(R.id.name).text.takeIf { it.isNotEmpty() } }
        Screens.show(edit)

        // No tap leads here; the address screen is opened through the redirect. Typing the postal
        // code fills the street from the backend, and the screenshot waits for that.
        RedirectController.redirect(home, ModuleName.REGISTER_ADDRESS, 1)
        val address = launch<ClientAddressActivity>(shadowOf(home).nextStartedActivity)
        address.type(R.id.client_address_postal_code, "01310100")
        awaitMain { address.findViewById<EditText>(R.id.client_address_street).text.takeIf { it.isNotEmpty() } }
        Screens.show(address)

        // "Alterar senha" sends a PIN to the client's e-mail; "Sair" logs off, after which the profile asks to log in again.
        home.menuItem("Alterar senha").performClick()
        val reset = launch<RecoveryPasswordActivity>(shadowOf(home).nextStartedActivity)
        reset.type(R.id.email_for_recovery, "carla.dias@example.com")
        // Counting toasts before the click lets the wait notice a new toast even when earlier ones
        // were already shown.
        val toasts = ShadowToast.shownToastCount()
        reset.click(R.id.recover_password_button)
        awaitMain { (ShadowToast.shownToastCount() > toasts).takeIf { it } }
        Screens.show(reset)
        // The PIN step is never completed, so the screen is finished by hand.
        reset.finish()
        home.menuItem("Sair").performClick()
        home.menuItem("Meu perfil").performClick()
        val asked = ShadowDialog.getLatestDialog() as LoginDemandDialog
        Screens.show("LoginDemandDialog", asked.window!!.decorView)
        asked.dismiss()
    }
}
