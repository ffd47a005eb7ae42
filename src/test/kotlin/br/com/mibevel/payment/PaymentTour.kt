/*
 * Runs the payment part of a start tour as a plain function, given a home screen and a running
 * backend. It adds cashback, promissory text and a required pickup receiver to the backend's
 * configuration, loads the store preference with the backend's URL, logs in and readies the cart.
 * It then passes the address step with store pickup, the payment step and each screen a payment
 * option opens to Screens.show. After that it places a Pix order and a bank slip order, and ends
 * on the orders list, an order's detail and the cashback balance. Activities opened through
 * Payments.open are tracked so pauseStarted can pause them at the end.
 */
package br.com.mibevel.payment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import br.com.mibevel.R
import br.com.mibevel.Screens
import br.com.mibevel.account.Account.menuItem
import br.com.mibevel.awaitMain
import br.com.mibevel.awaitStarted
import br.com.mibevel.backend.BackendServer
import br.com.mibevel.base.CheckoutActivity
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.fragment.CheckoutResumeFragment
import br.com.mibevel.cart.Carts
import br.com.mibevel.checkout.presentation.card.add.CheckoutAddCardActivity
import br.com.mibevel.checkout.presentation.card.select.one.CheckoutSelectOneCardActivity
import br.com.mibevel.checkout.presentation.card.select.two.CheckoutSelectTwoCardsActivity
import br.com.mibevel.checkout.presentation.cashback.CheckoutCashbackActivity
import br.com.mibevel.checkout.presentation.digitalsPayment.DigitalsPaymentActivity
import br.com.mibevel.checkout.presentation.digitalsPayment.PixAnotherMobileActivity
import br.com.mibevel.checkout.presentation.payment.CheckoutPaymentFragment
import br.com.mibevel.checkout.presentation.promissoryCredit.PromissoryPaymentActivity
import br.com.mibevel.orders.presentation.list.OrderListActivity
import br.com.mibevel.payment.Payments.choose
import br.com.mibevel.payment.Payments.option
import br.com.mibevel.payment.Payments.startedForResult
import br.com.mibevel.payment.Payments.step
import br.com.mibevel.rows
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.service.singleton.StoreConfig
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start tour's payment part: Ana (logged in, her cart with its delivery chosen) at the address
 * step with a pickup at the store, at the payment step, each payment screen it opens, a Pix order
 * and its screens, a bank slip order placed, her orders and her cashback.
 */
fun paymentTour(home: HomeActivity, backend: BackendServer) {
    // Carts.cart and the other cart helpers read this backend, so it must be set before any of
    // them run.
    Carts.backend = backend
    backend.start.configuration.add("cashback", JsonParser.parseString("""{"provider": "cashback", "redemptionCode": "CASHBACK"}"""))
    backend.start.configuration.addProperty("promissory", "Pague em até 90 dias, em uma, duas ou três vezes.")
    backend.start.configuration.add("obligatoryResponsibleForDelivery", JsonParser.parseString("""{"ReceiverNameRequired": "true", "Message": "Informe quem vai retirar o pedido."}"""))
    // The store preference JSON holds a {base} placeholder that is replaced with the backend's
    // base URL before it is parsed into StoreConfig.
    StoreConfig.updateConfig(Gson().fromJson(backend.start.storePreference.toString().replace("{base}", backend.baseUrl), StorePreference::class.java))
    Carts.logIn()
    Payments.readyCart()
    // The address step with the items picked up at the store.
    backend.cart.items(Carts.cart()).forEach { it.addProperty("SelectedFreightId", "retirada") }
    // readyCart left the items on the normal freight; the cart must be updated again so the
    // backend's cart, which the checkout loads, carries the pickup freight.
    backend.cart.update(Carts.cart())
    var (checkout, payment) = Payments.paymentStep()
    // Step 1 is the address step. The wait ends only once the withdraw block is visible, so
    // Screens.show sees the pickup information.
    checkout.setClickStep(1)
    awaitMain { checkout.findViewById<View>(R.id.checkout_address_withdraw_information_block)?.takeIf { it.visibility == View.VISIBLE } }
    Screens.show(checkout)
    checkout.setClickStep(2)
    // payment is taken again from the container, because the fragment resumed there now may not be
    // the instance found before.
    payment = checkout.step()
    payment.option("Pix")
    Screens.show(checkout)

    // Chooses an option, then drains the checkout's started-for-result queue until an intent names
    // the wanted class, passing over intents for other screens. The intent found is opened as a
    // tracked activity.
    fun <T : Activity> open(name: String, type: Class<T>): T {
        payment.choose(name)
        return Payments.open<T>(awaitMain { generateSequence { shadowOf(checkout).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == type.name } }.intent)
    }
    val one = open("Cartão de crédito", CheckoutSelectOneCardActivity::class.java)
    Screens.show(one)
    // The add-card item is looked up by its title through Carts' menuItem and run on the toolbar
    // menu; the screen it starts for a result is then opened.
    one.toolbar.menu.performIdentifierAction(with(Carts) { one.menuItem("Adicionar cartão") }.itemId, 0)
    val add = Payments.open<CheckoutAddCardActivity>(one.startedForResult<CheckoutAddCardActivity>().intent)
    add.findViewById<EditText>(R.id.checkout_add_card_number).setText("5555444433331111")
    add.findViewById<EditText>(R.id.checkout_add_card_name).setText("ANA SOUZA")
    Screens.show(add)
    Screens.show(open("Dois cartões de crédito", CheckoutSelectTwoCardsActivity::class.java))
    val cashback = open("Cashback", CheckoutCashbackActivity::class.java)
    // The wait ends once the balance text is non-empty, so the screen is shown with its balance.
    awaitMain { cashback.findViewById<android.widget.TextView>(R.id.text_balance_available).text.takeIf { it.isNotEmpty() } }
    Screens.show(cashback)
    Screens.show(open("Promissória", PromissoryPaymentActivity::class.java))

    // Places an order with an option. It waits until the backend has a payment and
    // CartRepository's cart has a selected method, so next is tapped only after both sides carry
    // the choice. It then reaches the resume step, taps place order and opens the first started
    // activity of the given class.
    fun place(option: String, screen: Class<out Activity>): Activity {
        payment.choose(option)
        awaitMain { Payments.payments().firstOrNull() }
        awaitMain { br.com.mibevel.cart.manager.CartRepository.instance.cart?.payment?.selectedPaymentMethods?.firstOrNull() }
        payment.requireView().findViewById<View>(R.id.checkout_payment_next).performClick()
        val resume = checkout.step<CheckoutResumeFragment>()
        Screens.show(checkout)
        resume.requireView().findViewById<View>(R.id.checkout_resume_place_order).performClick()
        return Payments.open(awaitMain { generateSequence { shadowOf(checkout).nextStartedActivity }.firstOrNull { it.component?.className == screen.name } })
    }
    val pix = place("Pix", DigitalsPaymentActivity::class.java)
    // The main looper is advanced by two seconds of fake time, so anything the Pix screen posts
    // within that time runs before it is shown.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    Screens.show(pix)
    pix.findViewById<View>(R.id.btn_pay_another_cel).performClick()
    val other = Payments.open<PixAnotherMobileActivity>(pix.awaitStarted())
    Screens.show(other)
    // Ten minutes of looper time are run on the other-phone screen; the activity it has started by
    // then is opened and shown.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
    Screens.show(Payments.open<Activity>(other.awaitStarted()))

    // A second order needs a fresh cart and checkout, so both are prepared again and the outer
    // checkout and payment, which place reads, are replaced.
    Payments.readyCart()
    Payments.paymentStep().let { checkout = it.first; payment = it.second }
    val placed = place("Boleto bancário", br.com.mibevel.base.PlaceOrderViewActivity::class.java)
    Screens.show(placed)

    home.menuItem("Meus pedidos").performClick()
    val orders = Payments.open<OrderListActivity>(home.awaitStarted())
    val list = orders.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.order_list)
    awaitMain { list.adapter?.itemCount?.takeIf { it > 0 } }
    Screens.show(orders)
    // The first order row is tapped, and the detail screen it starts is opened and shown.
    rows(list)[0].performClick()
    Screens.show(Payments.open<Activity>(orders.awaitStarted()))

    home.menuItem("Meu cashback").performClick()
    val wallet = Payments.open<Activity>(home.awaitStarted())
    awaitMain { wallet.findViewById<android.widget.TextView>(R.id.text_balance_available).text.takeIf { it.isNotEmpty() } }
    Screens.show(wallet)
    // Pauses the screens opened through Payments.open during the tour and clears their list.
    Payments.pauseStarted()
}
