package br.com.mibevel.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.LoginDemandDialog
import br.com.mibevel.launch
import br.com.mibevel.openHome
import br.com.mibevel.rows
import br.com.mibevel.texts
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the account tests share: reaching the screens as a user does, typing and tapping. */
object Account {

    fun HomeActivity.menuItem(title: String): View =
        awaitMain { rows(findViewById<RecyclerView>(R.id.home_list)).firstOrNull { texts(it) == listOf(title) } }

    /** Logged out, the home's profile item asks to log in, and the dialog opens the login screen. */
    fun loginScreen(home: HomeActivity = openHome()): LoginActivity {
        home.menuItem("Meu perfil").performClick()
        val dialog = ShadowDialog.getLatestDialog() as LoginDemandDialog
        dialog.findViewById<MibevelPlaceHolder>(R.id.dialog_demand_login_alert_placeHolder)!!.button.performClick()
        return launch(shadowOf(home).nextStartedActivity)
    }

    /** Logs in on the login screen and waits until it closes. */
    fun LoginActivity.logIn(email: String, password: String) {
        type(R.id.login_email, email)
        type(R.id.login_password, password)
        click(R.id.login_button)
        awaitMain { isFinishing.takeIf { it } }
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.error(id: Int): String? = findViewById<EditText>(id).error?.toString()

    /** Hands the result of a finished screen back to the one that started it for a result. */
    fun Activity.resultTo(caller: Activity, started: Intent) {
        awaitMain { isFinishing.takeIf { it } }
        shadowOf(caller).receiveResult(started, shadowOf(this).resultCode, shadowOf(this).resultIntent)
    }

    /** The latest dialog, once shown, with its description. */
    fun dialogText(): String = awaitMain { (ShadowDialog.getLatestDialog() as? MibevelDialog)?.takeIf { it.isShowing }?.description?.text?.toString() }
}
