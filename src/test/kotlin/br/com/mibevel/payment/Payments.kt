package br.com.mibevel.payment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.R
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.base.CheckoutActivity
import br.com.mibevel.cart.Carts
import br.com.mibevel.cart.Carts.buy
import br.com.mibevel.cart.Carts.cart
import br.com.mibevel.cart.Carts.cartScreen
import br.com.mibevel.checkout.presentation.cashback.CheckoutCashbackHelper
import br.com.mibevel.checkout.presentation.payment.CheckoutPaymentFragment
import br.com.mibevel.checkout.presentation.profile.CheckoutProfileFragment
import br.com.mibevel.launch
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.rows
import br.com.mibevel.texts
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity

/**
 * What the payment and order tests share: a logged client's cart ready up to the payment step,
 * reaching the payment step from the cart, its options, and screens opened for a result.
 */
object Payments {

    private val started = mutableListOf<ActivityController<*>>()

    fun start(vararg config: Pair<String, Any>) {
        Carts.start(*config)
        CardController.getInstance().clear()
        CheckoutCashbackHelper::class.java.getDeclaredField("cashBackApi").apply { isAccessible = true }.set(CheckoutCashbackHelper, null)
        Carts.logIn()
    }

    /** Pauses the screens a test started (their status polling stops), then stops the backend. */
    fun stop() {
        pauseStarted()
        Carts.stop()
        // FileProvider keeps each authority's folders, which are the test's own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun pauseStarted() {
        started.forEach { if (!it.get().isDestroyed) it.pause() }
        started.clear()
    }

    /** Creates, starts and shows the screen an intent names, to pause after the test. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().also { started += it }.get()

    /** Ana's cart with these items, her profile, her address and the normal freight. */
    fun readyCart(vararg items: Pair<String, Int> = arrayOf("s1a" to 2)) {
        buy(*items)
        val backend = Carts.backend
        val cart = cart()
        cart.add("Client", backend.account.loggedIn(backend.account.client("ana.souza@example.com")!!))
        cart.addProperty("CanEditData", true)
        backend.cart.shipping(cart).add("SelectedAddress", backend.account.addresses["ana.souza@example.com"]!![0])
        backend.cart.update(cart)
        backend.cart.items(cart).forEach { it.addProperty("SelectedFreightId", "normal") }
        backend.cart.update(cart)
    }

    /** The cart's checkout, moved on to the payment step by a tap on the step bar. */
    fun paymentStep(): Pair<CheckoutActivity, CheckoutPaymentFragment> {
        val screen = cartScreen()
        awaitMain { screen.findViewById<View>(R.id.cart_content).takeIf { it.visibility == View.VISIBLE } }
        screen.findViewById<View>(R.id.cart_checkout).performClick()
        val checkout = launch<CheckoutActivity>(screen.awaitStarted())
        // The profile step the checkout opens on has shown the client before the tap.
        val profile = checkout.step<CheckoutProfileFragment>()
        awaitMain { profile.requireView().findViewById<EditText>(R.id.name_personal_info).text.takeIf { it.isNotEmpty() } }
        checkout.setClickStep(2)
        return checkout to checkout.step()
    }

    inline fun <reified T : Fragment> CheckoutActivity.step(): T =
        awaitMain { (supportFragmentManager.findFragmentById(R.id.checkout_container) as? T)?.takeIf { it.isResumed } }

    /** The payment option row that shows this name. */
    fun CheckoutPaymentFragment.option(name: String): View =
        awaitMain { rows(requireView().findViewById<RecyclerView>(R.id.checkout_payment_options)).firstOrNull { texts(it).firstOrNull()?.startsWith(name) == true } }

    /** Taps the option as shown in the list (the list's own row). */
    fun CheckoutPaymentFragment.choose(name: String) {
        val list = requireView().findViewById<RecyclerView>(R.id.checkout_payment_options)
        option(name)
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).first().startsWith(name) }.performClick()
    }

    /** The T screen this one started for a result (the started screens of others passed over). */
    inline fun <reified T : Activity> Activity.startedForResult(): ShadowActivity.IntentForResult = awaitMain {
        generateSequence { shadowOf(this).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == T::class.java.name }
    }

    /** The payments the backend recorded for the session's cart. */
    fun payments(): List<JsonObject> = Carts.backend.payment.payments[cart()["Id"].asString].orEmpty()
}
