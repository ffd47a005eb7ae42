package br.com.mibevel.subscription

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import br.com.mibevel.R
import br.com.mibevel.album.tap
import br.com.mibevel.awaitMain
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.cart.Carts
import br.com.mibevel.launch
import br.com.mibevel.rows
import br.com.mibevel.subscription.presentation.list.SubscriptionListActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the subscription tests share: the home with a client logged in, and the screens' choices. */
object Subscriptions {

    /** The backend and the store preference as the splash leaves them, the client logged in (none when null). */
    fun home(email: String? = "ana.souza@example.com"): HomeActivity {
        Carts.start()
        email?.let { Carts.logIn(it) }
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    fun HomeActivity.subscriptions(): SubscriptionListActivity = launch(tap("Minhas assinaturas"))

    /** The list's rows (the subscriptions, then the footer), once loaded. */
    fun SubscriptionListActivity.rows(): List<View> = awaitMain { rows(findViewById(R.id.subscription_list_list)).takeIf { it.size > 1 } }

    /** Taps a view that starts a screen for a result: the screen and the Intent that started it. */
    fun <T : Activity> Activity.openForResult(view: View): Pair<T, Intent> {
        view.performClick()
        val started = shadowOf(this).nextStartedActivityForResult.intent
        return launch<T>(started) to started
    }

    fun Activity.options(id: Int): RadioGroup = findViewById(id)

    /** The options once shown, with the one checked (-1 for none). */
    fun RadioGroup.shown(): Pair<List<String>, Int> = awaitMain {
        (0 until childCount).map { (getChildAt(it) as RadioButton).text.toString() }.takeIf { it.isNotEmpty() }
    } to checkedRadioButtonId

    /** Checks an option, applies it and waits for the screen to close. */
    fun Activity.apply(options: Int, apply: Int, position: Int) {
        options(options).check(position)
        findViewById<View>(apply).performClick()
        awaitMain { isFinishing.takeIf { it } }
    }
}
